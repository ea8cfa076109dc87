/*
 * Parses the bidders of the initialisation answer and runs the bidding for a placement. fetchBids
 * starts one coroutine per bidder and waits for all of them. Each coroutine finds the network by
 * adapter class name, builds a client or server bidder adapter for the ad type and asks it, all
 * under a timeout. Every outcome, including a timeout or an unsupported network, becomes a
 * PrebidResult with its latency rather than an exception. The local params of successful client
 * bids are returned separately, keyed by bid id.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * A network that bids for a placement before its waterfall, as the initialisation answer lists it.
 */
internal class Bidder(
    val name: String,
    val adapterClassName: String,
    val bidId: String,
    val bidType: String,
    val bidPartners: List<BidPartner>?,
) {
    companion object {
        /**
         * getString throws JSONException when name, classname, bidId or bidType is missing;
         * bidPartners is optional.
         */
        fun from(json: JSONObject): Bidder {
            // A missing array gives null partners, not an empty list.
            val partners = json.optJSONArray("bidPartners")
            return Bidder(
                name = json.getString("name"),
                adapterClassName = json.getString("classname"),
                bidId = json.getString("bidId"),
                bidType = json.getString("bidType"),
                bidPartners = partners?.let {
                    (0 until it.length()).map { index ->
                        val partner = it.getJSONObject(index)
                        // A missing or empty partner name becomes null, while the id is required.
                        BidPartner(partner.getString("id"), partner.optString("name").ifEmpty { null })
                    }
                },
            )
        }
    }
}

/**
 * Asks a placement's bidders for their bids, all at once: a client bidder bids on the device, a server
 * bidder gives the params the mediation server bids with. A bidder that doesn't answer in time fails.
 */
internal class NetworkBidsProvider(
    private val session: Session,
    private val placementId: String,
    private val adType: AdType,
    private val bannerSize: BannerSize?,
    private val networks: NetworkRegistry,
    private val timeoutMillis: Long = 10_000,
    private val consent: () -> ConsentConfiguration,
) : BidsProvider {

    /**
     * The price is null for server bids. The local params stay on the device and are left out of
     * the results.
     */
    private class Bid(val price: Float?, val extras: Map<String, Any>, val localParams: Map<String, Any>)

    /**
     * A placement with no bidders yields empty results and local params.
     */
    override suspend fun fetchBids(): BidResults = coroutineScope {
        /**
         * awaitAll keeps the bidders' order, so the results line up with the session's bidder
         * list.
         */
        val bids = session.bidders[placementId].orEmpty().map { async { bid(it) } }.awaitAll()
        BidResults(
            results = bids.map { it.first },
            localParams = bids.mapNotNull { (result, localParams) -> localParams?.let { result.bidId to it } }.toMap(),
        )
    }

    private suspend fun bid(bidder: Bidder): Pair<PrebidResult, Map<String, Any>?> {
        // elapsedRealtime is monotonic, so the latency covers adapter lookup, creation and the
        // wait, and is not affected by clock changes.
        val startedAt = SystemClock.elapsedRealtime()
        val slot = BidSlot(bidder.bidId, bidder.bidType, adType.longName, bidder.bidPartners)
        // When the 10 s default runs out, withTimeoutOrNull cancels the ask and returns null,
        // which becomes a Timeout error.
        val answer = withTimeoutOrNull(timeoutMillis) { ask(bidder, slot) } ?: error(AdapterLoadError.Timeout)
        val latency = (SystemClock.elapsedRealtime() - startedAt).milliseconds
        // A failure reports empty extras, and only a success passes its local params on.
        return when (answer) {
            is Either.Error ->
                PrebidResult.FailureResult(bidder.name, bidder.bidId, latency, emptyMap(), answer.error.toInstanceError()) to null
            is Either.Success ->
                PrebidResult.SuccessResult(bidder.name, bidder.bidId, latency, answer.value.extras, answer.value.price) to
                    answer.value.localParams
        }
    }

    private suspend fun ask(bidder: Bidder, slot: BidSlot): Either<AdapterLoadError, Bid> {
        // A network whose class cannot be resolved fails the bid with that error.
        val network = when (val created = networks.network(bidder.adapterClassName)) {
            is Either.Error -> return error(created.error)
            is Either.Success -> created.value
        }
        // A network that is neither a client nor a server bidder fails with UnsupportedType.
        return when (network) {
            is ClientBidderNetwork -> when (val adapter = clientBidder(network, slot)) {
                is Either.Error -> error(adapter.error)
                is Either.Success -> when (val response = adapter.value.getBids()) {
                    is Either.Error -> error(response.error)
                    is Either.Success -> with(response.value) {
                        // Adds trackName only when present; for example, server params {a=1} and
                        // trackName "x" give {a=1, trackName=x}.
                        val extras: Map<String, Any> = serverParams + listOfNotNull(trackName?.let { "trackName" to it })
                        // Null local params are dropped, so the map fits Map<String, Any>.
                        success(Bid(price, extras, localParams.filterValues { it != null }.mapValues { it.value!! }))
                    }
                }
            }
            is ServerBidderNetwork -> when (val adapter = serverBidder(network)) {
                is Either.Error -> error(adapter.error)
                is Either.Success -> when (val response = adapter.value.getServerParams()) {
                    is Either.Error -> error(response.error)
                    is Either.Success -> success(Bid(null, response.value.params, emptyMap()))
                }
            }
            else -> error(AdapterLoadError.UnsupportedType)
        }
    }

    /**
     * consent() is evaluated each time an adapter is built, so every bid carries the consent
     * current at that moment.
     */
    private suspend fun clientBidder(network: ClientBidderNetwork, slot: BidSlot): Either<AdapterLoadError, BidderAdapter> =
        when (adType) {
            // checkNotNull throws if a banner provider was built without a size.
            AdType.BANNER -> network.createBannerBidderAdapter(BannerBidderConfiguration(slot, consent(), checkNotNull(bannerSize)))
            AdType.INTERSTITIAL -> network.createInterstitialBidderAdapter(BidderConfiguration(slot, consent()))
            AdType.REWARDED -> network.createVideoBidderAdapter(BidderConfiguration(slot, consent()))
        }

    /**
     * Server bidders take no slot or consent; their params go to the mediation server.
     */
    private fun serverBidder(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        when (adType) {
            AdType.BANNER -> network.createBannerServerBidderAdapter()
            AdType.INTERSTITIAL -> network.createInterstitialServerBidderAdapter()
            AdType.REWARDED -> network.createVideoServerBidderAdapter()
        }
}
