/*
 * Runs a FairBid banner bid for one bid slot by showing a banner and turning the result into a
 * bidder response. doRequest calls Banner.show with automatic refresh off, using a new container
 * sized from the configured banner size. When onResult receives a FairBidResult, errors go to the
 * base FairBidBidderAdapter handling. On success it records the impression data in a map shared by
 * all instances, hides the banner, and builds the response around a second new container. It then
 * resumes the continuation and unregisters the bidding listener.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.utils.dpToPx
import com.drabenex.xmediator.mediation.fairbid.utils.getBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.toFairBidBannerSize
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerOptions

import java.util.concurrent.ConcurrentHashMap

internal class FairBidBannerBidderAdapter(bidderConfiguration: BannerBidderConfiguration, private val activity: Activity): FairBidBidderAdapter(bidderConfiguration) {

    private val placementId = bidderConfiguration.bidSlot.bidID
    private val bidSlot = bidderConfiguration.bidSlot
    private val bannerSize = bidderConfiguration.bannerSize
    override val tag: String = "BannerBidding"
    override val adManager: BannerManager = BannerManager

    /**
     * This is a custom getter, so every access creates a new FrameLayout. The container given to
     * Banner.show in doRequest and the one wrapped by getBidderAdapter in onResult are therefore
     * different views. Both are sized by applying dpToPx to the configured width and height.
     */
    private val viewGroup : ViewGroup
        get() {
            return FrameLayout(activity).apply {
                val width = bannerSize.width.dpToPx()
                val height = bannerSize.height.dpToPx()
                layoutParams = FrameLayout.LayoutParams(width, height)
            }
        }


    /**
     * Reads the last impression data BannerManager holds for the placement instead of querying the
     * SDK.
     */
    override fun getImpressionData(placementId: String): ImpressionData {
        val lastImpressionData = adManager.getLastImpressionData(placementId)
        XMediatorLogger.info(Category.fairBid) { "$tag getImpressionData: $lastImpressionData" }
        return lastImpressionData
    }

    /**
     * Returns false for every placement, so a banner is never reported as already available.
     */
    override fun isAvailable(placementId: String): Boolean {
        return false
    }

    override fun doRequest(placementId: String) {
        XMediatorLogger.info(Category.fairBid) { "$tag doRequest: $placementId" }
        // Refresh is off so the SDK does not rotate the banner on its own. The size is the
        // configured BannerSize mapped to FairBid's size type.
        val bannerOptions = BannerOptions().placeInContainer(viewGroup)
            .setRefreshMode(BannerOptions.RefreshMode.OFF)
            .withSize(bannerSize.toFairBidBannerSize())
        // Nothing is returned here, and the bid outcome is handled in onResult.
        Banner.show(placementId, bannerOptions, activity)
    }

    override fun onResult(
        bidResult: FairBidResult,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        // Errors use the base handling unchanged, and only success is specialised here.
        when (bidResult) {
            is FairBidResult.Error -> super.onResult(bidResult, safeContinuation)
            is FairBidResult.Success -> {
                // The map lives in the companion object, so all adapters share it. It is keyed by
                // bid ID, which equals placementId here, and a later success for the same ID
                // overwrites the earlier entry.
                lastBiddingImpressionData[bidSlot.bidID] = bidResult.impressionData
                XMediatorLogger.info(Category.fairBid) { "$tag FairBidResult.Success: $placementId" }

                // The banner shown for bidding is hidden before the response is built and the
                // continuation resumed.
                Banner.hide(placementId)
                val adapterResponse = bidResult.getBidderAdapter(bidSlot, viewGroup)
                safeContinuation.resume(adapterResponse)
                // The listener is unregistered after resume, using the placement ID carried by the
                // result rather than the field.
                adManager.unregisterBiddingListener(bidResult.placementId)
            }
        }
    }

    companion object {
        // Impression data of the last successful bid, keyed by bid ID
        internal val lastBiddingImpressionData = ConcurrentHashMap<String, ImpressionData>()
    }
}
