/*
 * Runs a client-side Pangle bid for a rewarded slot and turns the SDK's callback result into a
 * suspended result. getBids suspends through wrapCallback and hands its continuation to loadAd.
 * loadAd starts a Pangle load for the slot's bidID, and the listener built by loadListener resumes
 * that continuation exactly once per SDK callback. An error becomes an
 * AdapterLoadError.RequestFailed. A loaded ad becomes a BidderAdapterResponse carrying the price
 * and the ad itself.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding
import kotlin.coroutines.coroutineContext

internal class PangleRewardedC2SAdapter(
    private val bidSlot: BidSlot
) : BidderAdapter {

    /**
     * The coroutine stays suspended until one of the load listener callbacks resumes the
     * continuation.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(coroutineContext) { safeContinuation ->
            loadAd(safeContinuation)
        }

    private val tag = "Rewarded"

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        // A new, empty PAGRewardedRequest is sent; only the slot's bidID selects what is loaded.
        PAGRewardedAd.loadAd(bidSlot.bidID, PAGRewardedRequest(), loadListener(safeContinuation))
    }

    private fun loadListener(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) =
        object : PAGRewardedAdLoadListener {

            override fun onError(code: Int, message: String?) {
                // The SDK's error code and message are carried into the error result unchanged;
                // message may be null.
                safeContinuation.resume(AdapterLoadError.RequestFailed(code, reason = message).error())
                XMediatorLogger.warning(Category.pangleBidding) { "Interstitial: load fail Code: $code Message: $message" }
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
                // For example, a stored Double 1.25 gives price 1.25 and then 1.25f below; a
                // missing key or a non-Double value gives null, so the response has no price.
                val price = ad.mediaExtraInfo["price"] as? Double
                safeContinuation.resume(
                    BidderAdapterResponse(
                        price = price?.toFloat(),
                        localParams = mapOf(
                            REW_REQUEST_KEY to ad
                        ),
                        bidType = bidSlot.bidType
                    ).success()
                )
            }
        }

    companion object {
        /**
         * The key under which the loaded PAGRewardedAd is placed in the response's localParams.
         */
        const val REW_REQUEST_KEY = "rewarded_request"
    }
}
