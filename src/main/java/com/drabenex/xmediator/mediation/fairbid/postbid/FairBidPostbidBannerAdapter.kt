/*
 * Wraps a FairBid banner placement as a BannerAdapter. load first asks BannerManager whether the
 * placement already has a listener; if not, it exposes the adapter's FrameLayout as view,
 * registers its own listener and asks FairBid to show the banner into that container with refresh
 * off. Results come back through the listener: an available banner with positive payout reports
 * loaded and showed together, and every other outcome reports onFailedToLoad. destroy releases the
 * placement only if loadBanner ran, and listeners should be set before load because callbacks read
 * them when they fire.
 */
package com.drabenex.xmediator.mediation.fairbid.postbid

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.dpToPx
import com.drabenex.xmediator.mediation.fairbid.utils.fairBidPostbid
import com.drabenex.xmediator.mediation.fairbid.utils.toFairBidBannerSize
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.BannerOptions

internal class FairBidPostbidBannerAdapter(
    private val loadParams: FairBidPostbidBannerLoadParams,
    private val activity: Activity,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    override var loadListener: LoadableListener? = null
    /**
     * Container sized from bannerSize via dpToPx and built once at construction, so each adapter
     * owns one container that FairBid draws into.
     */
    private val viewGroup: FrameLayout = FrameLayout(activity).apply {
        layoutParams = FrameLayout.LayoutParams(
            bannerSize.width.dpToPx(),
            bannerSize.height.dpToPx()
        )
    }
    internal val placementId = loadParams.placementId
    internal val tag = "BannerAdapter"
    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            val impressionData = fairBidResult.impressionData
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onAvailable placementId: $placementId impressionData: $impressionData" }
            // A non-positive payout is reported as a failed load
            if (impressionData.netPayout > 0){
                loadListener?.onLoaded(fairBidResult.loadInfo)
                // Showed follows loaded at once because Banner.show was already called in
                // loadBanner, so the banner is on screen by the time it is available.
                showListener?.onShowed()
            }else {
                XMediatorLogger.info(Category.fairBidPostbid) { "$tag onFailedToLoad invalid_impression_data placementId: $placementId impressionData: $impressionData" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = "invalid_impression_data".lowercase()
                    )
                )
            }
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            // The Reason enum name is lowercased so these errors use the same string form as the
            // already_used error in load.
            val errorName = fairBidResult.reason.name.lowercase()
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onUnavailable placementId: $placementId errorName: $errorName" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = errorName
                )
            )
        }

        // The placementId parameter shadows the adapter's field and is not used; every click is
        // forwarded.
        override fun onClick(placementId: String) {
            showListener?.onClicked()
        }
    }

    /**
     * Set only by loadBanner, so destroy leaves the placement's listener and banner alone when
     * this adapter never registered them.
     */
    private var isRegistered = false
    override fun load() {
        // Only one listener per placement id is allowed; a second adapter for the same placement
        // fails with already_used instead of replacing the first one's listener.
        if (BannerManager.isAlreadyRegistered(placementId)) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag OnLoad placementId: $placementId already registered" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = Reason.ALREADY_USED.name.lowercase()
                )
            )
        } else {
            loadBanner()
        }
    }

    private fun loadBanner() {
        XMediatorLogger.info(Category.fairBidPostbid) { "$tag loadBanner placementId: $placementId requesting" }
        // view is assigned before the request so the host already holds the container that the
        // banner will be placed into.
        view = viewGroup
        isRegistered = true
        // The listener is registered before Banner.show so callbacks triggered by the show request
        // can find it.
        BannerManager.registerMediationListener(placementId, listener)
        Banner.show(placementId, getBannerOptions(), activity)
    }

    private fun getBannerOptions(): BannerOptions =
        BannerOptions()
            .placeInContainer(viewGroup)
            .setRefreshMode(BannerOptions.RefreshMode.OFF)
            .withSize(bannerSize.toFairBidBannerSize())

    override fun destroy() {
        XMediatorLogger.info(Category.fairBidPostbid) { "$tag onDestroy placementId: $placementId | isRegistered: $isRegistered" }
        disposeBanner()
    }

    private fun disposeBanner() {
        if (isRegistered) {
            BannerManager.unregisterMediationListener(placementId)
            Banner.destroy(loadParams.placementId)
            view = null
        }
    }
}
