/*
 * Requests a Pangle interstitial bid for one bid slot and converts the SDK callback into an Either
 * for the bidding flow. getBids gives loadAd a SafeContinuation through wrapCallback, and loadAd
 * starts the SDK load with a default request and a listener bound to that continuation. The
 * listener resumes it either with a RequestFailed error carrying Pangle's code and message, or
 * with a response holding the price and the loaded ad under ITT_REQUEST_KEY.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding
import kotlin.coroutines.coroutineContext

/**
 * bidSlot supplies the placement id for the load and the bid type copied into the response.
 */
internal class PangleInterstitialC2SAdapter(val bidSlot: BidSlot) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =

        wrapCallback(coroutineContext) { loadAd(it) }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        // Unlike the banner bidder, this request carries no size, and the outcome arrives only
        // through the listener.
        PAGInterstitialAd.loadAd(bidSlot.bidID, PAGInterstitialRequest(), loadListener(safeContinuation))
    }

    private fun loadListener(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) = (object : PAGInterstitialAdLoadListener {

        override fun onError(code: Int, message: String?) {
            // The continuation is resumed before the warning is logged, and the logging has no
            // effect on the returned error.
            safeContinuation.resume(AdapterLoadError.RequestFailed(code, reason = message).error())
            XMediatorLogger.warning(Category.pangleBidding) { "Interstitial: load fail Code: $code Message: $message" }
        }

        override fun onAdLoaded(ad: PAGInterstitialAd) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
            // Pangle reports the bid price in the ad's media extra info
            val cpm = ad.mediaExtraInfo["price"] as? Double
            // A missing or non-Double price gives a null cpm while the load still counts as
            // success; for example, 0.8 becomes 0.8f.
            safeContinuation.resume(BidderAdapterResponse(cpm?.toFloat(), mapOf(ITT_REQUEST_KEY to ad), bidType = bidSlot.bidType).success())
        }
    })

    private val tag = "Interstitial"

    companion object {
        /**
         * The loaded PAGInterstitialAd is stored in the response map under this key, so consumers
         * must read it with this exact key.
         */
        const val ITT_REQUEST_KEY = "interstitial_request"
    }
}
