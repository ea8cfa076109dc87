/*
 * Requests a Pangle banner bid for one bid slot and turns the SDK's callback result into an Either
 * for the bidding flow. getBids passes a SafeContinuation from wrapCallback into loadAd, which
 * starts the SDK load with a listener bound to that continuation. Each listener callback resumes
 * it once, with either a RequestFailed error or a response carrying the price and the loaded ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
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
 * bannerSize sets the requested Pangle size, and bidSlot supplies both the placement id passed to
 * the SDK and the bid type echoed in the response.
 */
internal class PangleBannerC2SAdapter(
    private val bannerSize: BannerSize,
    val bidSlot: BidSlot
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =

        wrapCallback(coroutineContext) { loadAd(it) }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.pangleBidding) { "$tag: onLoad" }
        // bidSlot.bidID is used as the Pangle placement id, and the result arrives only through
        // the listener, not as a return value.
        PAGBannerAd.loadAd(bidSlot.bidID, PAGBannerRequest(getBannerSize()), loadListener(safeContinuation))
    }

    /**
     * Width and height copy straight across, so a 320x50 BannerSize requests a 320x50 Pangle
     * banner.
     */
    private fun getBannerSize(): PAGBannerSize = PAGBannerSize(bannerSize.width, bannerSize.height)

    private fun loadListener(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) = (object : PAGBannerAdLoadListener {

        override fun onError(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangleBidding) { "$tag: load fail Code: $code Message: $message" }
            // Pangle's code and message are kept in the error so the failure reason reaches the
            // bidding flow.
            safeContinuation.resume(AdapterLoadError.RequestFailed(code, reason = message).error())
        }

        override fun onAdLoaded(ad: PAGBannerAd) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
            // Pangle reports the bid price in the ad's media extra info
            val cpm = ad.mediaExtraInfo["price"] as? Double
            // A missing or non-Double price yields a null cpm while the load still counts as
            // success; for example, 1.25 becomes 1.25f. The ad itself rides in the extras map
            // under BAN_REQUEST_KEY.
            safeContinuation.resume(BidderAdapterResponse(cpm?.toFloat(), mapOf(BAN_REQUEST_KEY to ad), bidType = bidSlot.bidType).success())
        }
    })

    private val tag = "Banner"

    companion object {
        /**
         * The loaded PAGBannerAd is stored in the response map under this key, so a consumer must
         * read it with this exact key.
         */
        const val BAN_REQUEST_KEY = "banner_request"
    }
}
