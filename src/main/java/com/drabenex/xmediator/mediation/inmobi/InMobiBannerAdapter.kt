/*
 * Loads and tracks one InMobi banner for the mediation layer. load builds a new InMobiBanner at
 * the requested size, exposes it as view and starts the request. The network's callbacks arrive in
 * bannerAdEventListener, which forwards each to loadListener or showListener as they stand at that
 * moment, so listeners may be set at any time before the event. destroy releases the banner, and
 * load must come first for any event to arrive.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAdapter(
    private val application: Application,
    internal val inMobiLoadParams: InMobiLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because InMobi's own impression callback reaches showListener.onNetworkImpression
     * below.
     */
    override var networkImpressionAware: Boolean = true

    private var inMobiBanner: InMobiBanner? = null

    override fun load() {
        XMediatorLogger.debug(Category.inMobi) { "Banner onLoad placementId:${inMobiLoadParams.placementId}" }
        // Built from the application context, so loading needs no activity.
        val banner = InMobiBanner(application, inMobiLoadParams.placementId)
        // The size comes straight from BannerSize; Phone, for example, sets 320 by 50.
        banner.setBannerSize(bannerSize.width, bannerSize.height)
        // With auto refresh off, the banner keeps the ad of this one load.
        banner.setEnableAutoRefresh(false)
        // Attached before banner.load() so the load's callbacks reach it.
        banner.setListener(bannerAdEventListener)
        inMobiBanner = banner
        // The view is handed out before the ad has finished loading.
        view = banner
        banner.load()
    }

    override fun destroy() {
        inMobiBanner?.destroy()
        // With the reference cleared, a second destroy finds null and does nothing.
        inMobiBanner = null
        XMediatorLogger.debug(Category.inMobi) { "Banner onDestroy placementId:${inMobiLoadParams.placementId}" }
    }

    /**
     * Initialized during construction, so it is in place before any load call.
     */
    private val bannerAdEventListener: BannerAdEventListener =
        object : BannerAdEventListener() {
            override fun onAdLoadSucceeded(ad: InMobiBanner, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "Banner onAdLoaded placementId:${inMobiLoadParams.placementId}" }
                loadListener?.onLoaded()
            }

            override fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
                XMediatorLogger.warning(Category.inMobi) { "Banner onFailedToLoad placementId:${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}" }
                // InMobi's status code becomes the error name and its message the reason.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = status.statusCode.toString(),
                        reason = status.message)
                )
            }

            override fun onAdImpression(ad: InMobiBanner) {
                XMediatorLogger.debug(Category.inMobi) { "Banner onImpressionRecorded placementId:${inMobiLoadParams.placementId}" }
                // This is the network's own impression, reported apart from onShowed.
                showListener?.onNetworkImpression()
            }

            override fun onAdClicked(ad: InMobiBanner, params: Map<Any, Any>?) {
                XMediatorLogger.debug(Category.inMobi) { "Banner onAdClicked placementId:${inMobiLoadParams.placementId}" }
                showListener?.onClicked()
            }

            override fun onAdDisplayed(ad: InMobiBanner) {
                XMediatorLogger.debug(Category.inMobi) { "Banner onAdDisplayed placementId:${inMobiLoadParams.placementId}" }
                showListener?.onShowed()
            }

            override fun onAdDismissed(ad: InMobiBanner) {
                XMediatorLogger.debug(Category.inMobi) { "Banner onAdDismissed placementId:${inMobiLoadParams.placementId}" }
                showListener?.onDismissed()
            }

            // AdapterShowListener has no matching event, so this is only logged.
            override fun onUserLeftApplication(ad: InMobiBanner) {
                XMediatorLogger.debug(Category.inMobi) { "Banner onUserLeftApplication placementId:${inMobiLoadParams.placementId}" }
            }
        }
}
