/*
 * Turns one FairBid placement into a suspending bid. getBids suspends through wrapCallback and
 * gives a SafeContinuation to loadAd. loadAd registers a listener with the subclass's adManager,
 * then either answers at once or sends a request whose answer comes back through that listener.
 * Every outcome, immediate or from a callback, passes through onResult. onResult maps it to an
 * AdapterLoadError or a BidderAdapterResponse and unregisters the placement's listener. Subclasses
 * supply the log tag, the manager and the three placement operations for one ad format.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.domain.contract.AdManagerContract
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.getBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.utils.toSuccessResult
import com.fyber.fairbid.ads.ImpressionData
import kotlin.coroutines.coroutineContext

internal abstract class FairBidBidderAdapter(bidderConfiguration: BidderConfiguration) : BidderAdapter {
    abstract val tag: String
    abstract val adManager: AdManagerContract
    /**
     * Read once at construction; its bidID is the placement id used for every registration, check,
     * request and result in this adapter.
     */
    private val bidSlot: BidSlot = bidderConfiguration.bidSlot

    /**
     * Stays suspended until onResult resumes the continuation handed to loadAd, either from the
     * immediate branches or from a later listener callback.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(coroutineContext) { safeContinuation -> loadAd(safeContinuation) }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.info(Category.fairBid) { "$tag loadAd placementId: ${bidSlot.bidID}" }
        // The listener is registered before doRequest runs, so the answer to a new request has a
        // receiver; both of its methods funnel into onResult.
        adManager.registerBiddingListener(
            bidSlot.bidID,
            object : FairBidCustomListener {
                override fun onAvailable(fairBidResult: FairBidResult.Success) {
                    onResult(
                        bidResult = getImpressionData(bidSlot.bidID).toSuccessResult(bidSlot.bidID),
                        safeContinuation = safeContinuation
                    )
                }

                // The incoming error is not inspected: every unavailability for this slot is
                // reported as Reason.OTHER.
                override fun onUnavailable(fairBidResult: FairBidResult.Error) {
                    onResult(
                        bidResult = FairBidResult.Error(bidSlot.bidID, Reason.OTHER),
                        safeContinuation = safeContinuation
                    )
                }
            }
        )

        // Branches are tried in order: an existing registration fails with ALREADY_USED, an ad
        // already loaded succeeds at once from its impression data, and only otherwise is a new
        // request sent.
        when {
            adManager.isAlreadyRegistered(bidSlot.bidID) -> {
                XMediatorLogger.info(Category.fairBid) { "$tag Already in use placementId: ${bidSlot.bidID}" }
                onResult(
                    bidResult = FairBidResult.Error(bidSlot.bidID, Reason.ALREADY_USED),
                    safeContinuation = safeContinuation
                )
            }

            isAvailable(bidSlot.bidID) -> {
                XMediatorLogger.info(Category.fairBid) { "$tag isAlreadyAvailable placementId: ${bidSlot.bidID}" }
                onResult(
                    bidResult = getImpressionData(bidSlot.bidID).toSuccessResult(bidSlot.bidID),
                    safeContinuation = safeContinuation
                )
            }

            else -> {
                XMediatorLogger.info(Category.fairBid) { "$tag Request placementId: ${bidSlot.bidID}" }
                // Nothing is resumed here; getBids stays suspended until the listener reports
                // through onResult.
                doRequest(bidSlot.bidID)
            }
        }
    }

    /**
     * Open so a subclass can change delivery. Each branch resumes the continuation first and then
     * unregisters the listener for the result's placementId, which frees the placement for a later
     * bid.
     */
    open fun onResult(
        bidResult: FairBidResult,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        when (bidResult) {
            is FairBidResult.Error -> {
                // The failure reason is the enum name in lower case, e.g. Reason.ALREADY_USED
                // gives already_used.
                safeContinuation.resume(error(AdapterLoadError.RequestFailed(reason = bidResult.reason.name.lowercase())))
                adManager.unregisterBiddingListener(bidResult.placementId)
            }
            is FairBidResult.Success -> {
                safeContinuation.resume(bidResult.getBidderAdapter(bidSlot))
                adManager.unregisterBiddingListener(bidResult.placementId)
            }
        }
    }

    /**
     * Format-specific hooks; each subclass routes them to its FairBid ad type for the given
     * placement id.
     */
    abstract fun getImpressionData(placementId: String): ImpressionData
    abstract fun isAvailable(placementId: String): Boolean
    abstract fun doRequest(placementId: String)
}
