package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * A network that bids for a placement on the device: its class and its slot in the auction.
 */
internal class Bidder(val name: String, val classname: String, val bidSlot: BidSlot) {
    companion object {
        fun from(json: JSONObject, adType: String): Bidder {
            val partners = json.optJSONArray("bidPartners")
            return Bidder(
                name = json.getString("name"),
                classname = json.getString("classname"),
                bidSlot = BidSlot(
                    bidID = json.getString("bidId"),
                    bidType = json.optString("bidType", "client"),
                    adType = adType,
                    bidPartners = partners?.let { list ->
                        (0 until list.length()).map { list.getJSONObject(it) }
                            .map { BidPartner(it.getString("id"), it.optString("name").ifEmpty { null }) }
                    },
                ),
            )
        }

        /** The init answer's `placements`: for each placement id, the networks that bid for it. */
        fun byPlacement(placements: JSONObject?): Map<String, List<Bidder>> =
            placements?.keys()?.asSequence()?.associateWith { placementId ->
                val placement = placements.getJSONObject(placementId)
                val bidders = placement.optJSONArray("bidders") ?: JSONArray()
                (0 until bidders.length()).map { from(bidders.getJSONObject(it), placement.optString("adType")) }
            }.orEmpty()
    }
}

/**
 * Asks each bidder of a placement for a bid before the waterfall: the bids go to the mediation
 * server with the waterfall request, and each bid's local params go to the instance of its bid.
 */
internal class ClientBidding(
    private val bidders: List<Bidder>,
    private val adType: AdType,
    private val bannerSize: BannerSize?,
    private val networks: NetworkRegistry,
    private val consent: () -> ConsentConfiguration,
    private val timeoutMillis: Long = 10_000,
) : BidsProvider {
    private val localParams = ConcurrentHashMap<String, Map<String, Any>>()

    /** What the waterfall adapter of the bid with [bidId] gets with its instance's params. */
    fun localParams(bidId: String): Map<String, Any> = localParams[bidId].orEmpty()

    override suspend fun fetchBids(): BidResults = coroutineScope {
        localParams.clear()
        bidders.map { async { bid(it) } }.awaitAll()
    }

    private suspend fun bid(bidder: Bidder): PrebidResult {
        val startedAt = SystemClock.elapsedRealtime()
        val response = withTimeoutOrNull(timeoutMillis) {
            withContext(Dispatchers.Main) { request(bidder) }
        } ?: error(AdapterLoadError.Timeout)
        val latency = (SystemClock.elapsedRealtime() - startedAt).milliseconds
        XMediatorLogger.info { "Bid of ${bidder.name} (${bidder.bidSlot.bidID}): $response" }
        return when (response) {
            is Either.Success -> {
                val bid = response.value
                localParams[bidder.bidSlot.bidID] = bid.localParams.filterValues { it != null }.mapValues { it.value!! }
                PrebidResult.SuccessResult(bidder.name, bidder.bidSlot.bidID, latency, bid.serverParams, bid.price)
            }
            is Either.Error -> PrebidResult.FailureResult(
                bidder.name, bidder.bidSlot.bidID, latency, emptyMap(), response.error.toInstanceError()
            )
        }
    }

    private suspend fun request(bidder: Bidder): Either<AdapterLoadError, BidderAdapterResponse> {
        val network = when (val created = networks.network(bidder.classname)) {
            is Either.Error -> return error(created.error)
            is Either.Success -> created.value as? ClientBidderNetwork ?: return error(AdapterLoadError.UnsupportedType)
        }
        val adapter = when (adType) {
            AdType.INTERSTITIAL -> network.createInterstitialBidderAdapter(BidderConfiguration(bidder.bidSlot, consent()))
            AdType.REWARDED -> network.createVideoBidderAdapter(BidderConfiguration(bidder.bidSlot, consent()))
            AdType.BANNER -> network.createBannerBidderAdapter(
                BannerBidderConfiguration(bidder.bidSlot, consent(), checkNotNull(bannerSize))
            )
        }
        return when (adapter) {
            is Either.Error -> error(adapter.error)
            is Either.Success -> adapter.value.getBids()
        }
    }

    companion object {
        fun consentOf(consentManager: ConsentManager, economicArea: String?): ConsentConfiguration {
            val consent = consentManager.consentInformation()
            return ConsentConfiguration(
                hasUserConsent = consent.hasUserConsent,
                doNotSell = consent.doNotSell,
                economicArea = EconomicArea(economicArea.orEmpty()),
                isChildDirected = consent.isChildDirected,
            )
        }
    }
}
