/*
 * Turns a FairBid impression into a FairBidResult.Success, then into a BidderAdapterResponse with
 * its price, local and server parameter maps and track name. The key constants name the map
 * entries shared by these builders. The overload that takes a ViewGroup uses a placement and
 * view-group map; the other overload uses a map of strings only.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.fyber.fairbid.ads.ImpressionData
import java.util.UUID

internal const val PLACEMENT_ID_KEY = "placement_id"
internal const val SUB_NETWORK_NAME_KEY = "sub_network_name"
internal const val CREATIVE_ID_KEY = "creative_id"
internal const val VIEW_GROUP_KEY = "view_group"
internal const val AUCTION_ID_KEY = "auction_id"
internal const val WINNER_PARTNER_ID_KEY = "winner_partner_id"

/**
 * Typed as Any because the map carries the ViewGroup itself next to the placement id string.
 */
internal fun String.toLocalParams(viewGroup: ViewGroup) = mapOf<String, Any>(
    PLACEMENT_ID_KEY to this,
    VIEW_GROUP_KEY to viewGroup,
)


internal fun FairBidResult.Success.toLocalParams(): MutableMap<String, String> {
    val params = mutableMapOf<String, String>(
        PLACEMENT_ID_KEY to placementId,
        SUB_NETWORK_NAME_KEY to winningPartnerId,
    )
    // creative_id is added only when the impression has one, so the map holds two or three
    // entries.
    impressionData.creativeId?.let {
        params[CREATIVE_ID_KEY] = it
    }
    return params
}

/**
 * auction_id carries the impression's requestId, and winner_partner_id carries the demand source
 * set in toSuccessResult.
 */
internal fun FairBidResult.Success.toServerParams(): Map<String, String> {
    val params = mapOf<String, String>(
        WINNER_PARTNER_ID_KEY to winningPartnerId,
        AUCTION_ID_KEY to requestId
    )
    return params
}

/**
 * Always succeeds. The price is the ecpm as a Float, and the local params hold the ViewGroup,
 * unlike the overload below, which uses params of strings only.
 */
internal fun FairBidResult.Success.getBidderAdapter(bidSlot: BidSlot, viewGroup: ViewGroup): Either<AdapterLoadError, BidderAdapterResponse> {
    return BidderAdapterResponse(
        price = ecpm.toFloat(),
        localParams = this.placementId.toLocalParams(viewGroup),
        serverParams = this.toServerParams(),
        bidType = bidSlot.bidType,
        trackName = this.winningPartnerId.findTrackName(
            bidSlot
        )
    ).let {
        success(
            it
        )
    }
}

internal fun FairBidResult.Success.getBidderAdapter(bidSlot: BidSlot): Either<AdapterLoadError, BidderAdapterResponse> {
    return BidderAdapterResponse(
        price = ecpm.toFloat(),
        localParams = this.toLocalParams(),
        serverParams = this.toServerParams(),
        bidType = bidSlot.bidType,
        trackName = this.winningPartnerId.findTrackName(
            bidSlot
        )
    ).let {
        success(
            it
        )
    }
}

internal fun String?.findTrackName(bidSlot: BidSlot): String? {
    // A null partner id is matched as an empty string; the result is null when bidPartners is null
    // or when no partner id matches.
    return bidSlot.bidPartners?.firstOrNull { bidPartner -> bidPartner.id == this.orEmpty() }?.name
}

internal val ImpressionData.ecpm
    get() = this.netPayout * 1000

internal fun ImpressionData.toSuccessResult(placementId: String): FairBidResult.Success {
    // A missing demand source becomes "unknown", which is then used as winningPartnerId.
    val demandSource = demandSource ?: "unknown"
    val ecpm = this.ecpm
    // Each call makes a fresh random UUID, so two results built from the same impression get
    // different internal ids.
    val impressionId =  UUID.randomUUID().toString()
    return FairBidResult.Success(
        placementId = placementId,
        winningPartnerId = demandSource,
        ecpm = ecpm,
        requestId = requestId,
        internalImpressionId = impressionId,
        impressionData = this
    )
}
