/*
 * Wraps an AppLovin banner ad view as a mediation BannerAdapter. load builds the view for the
 * configured size and zone, attaches three AppLovin listeners, requests an ad and exposes the
 * view. The listeners turn AppLovin callbacks into loadListener and showListener calls, reading
 * those fields when each callback fires, so a listener assigned later still gets the events that
 * follow. destroy releases the AppLovin view.
 */
package com.drabenex.xmediator.mediation.applovin

import android.content.Context
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.utils.appLovin

internal class AppLovinBannerAdapter(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize
) : BannerAdapter {
    override var networkImpressionAware: Boolean = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    /**
     * Prefixes this adapter's debug messages.
     */
    internal val tag = "Banner"
    private var appLovinAdView: AppLovinAdView? = null
    private val appLovinLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "$tag adReceived zoneId: ${ad.zoneId}" }
            // Reports success with the ad's numeric id converted to a string.
            loadListener?.onLoaded(ad.adIdNumber.toString())
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(Category.appLovin) { "$tag failedToReceiveAd errorCode: $errorCode" }
            // The raw AppLovin error code is kept as adapterCode, so the failure reason survives
            // translation.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = errorCode
                )
            )
        }
    }

    private val appLovinEventListener = object : AppLovinAdViewEventListener {
        override fun adOpenedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "$tag adOpenedFullscreen zoneId: ${ad.zoneId}" }
            // Opening fullscreen from the banner is the only place this adapter sends onShowed.
            showListener?.onShowed()
        }

        override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "$tag adLeftApplication zoneId: ${ad.zoneId}" }
        }

        override fun adClosedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "$tag adClosedFullscreen zoneId: ${ad.zoneId}" }
            showListener?.onDismissed()
        }

        override fun adFailedToDisplay(
            ad: AppLovinAd,
            adView: AppLovinAdView,
            code: com.applovin.adview.AppLovinAdViewDisplayErrorCode
        ) {
            // The AppLovin display error code is only logged; the reported error carries no code.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
            XMediatorLogger.warning(Category.appLovin) { "adFailedToDisplay: ${code.name}" }
        }
    }

    private val appLovinClickListener = AppLovinAdClickListener { ad ->
        XMediatorLogger.debug(Category.appLovin) { "$tag onClicked zoneId: ${ad.zoneId}" }
        showListener?.onClicked()
    }

    override fun load() {
        XMediatorLogger.debug(Category.appLovin) { "$tag onLoaded zoneId: ${loadParams.zoneId}" }

        // Listeners are attached before loadNextAd so the load callback has a receiver when it
        // fires.
        appLovinAdView = AppLovinAdView(appLovinSdk, getBannerSize(), loadParams.zoneId, context).also { adView ->
            adView.id = View.generateViewId()
            adView.setAdLoadListener(appLovinLoadListener)
            adView.setAdViewEventListener(appLovinEventListener)
            adView.setAdClickListener(appLovinClickListener)
            adView.loadNextAd()
        }
        // The view is published right after the request starts, so it is set even if the load
        // later fails.
        view = appLovinAdView
    }

    /**
     * Maps each mediation size to an AppLovin size, e.g. Tablet becomes LEADER; the when has no
     * else, so a new BannerSize fails to compile until it is mapped.
     */
    private fun getBannerSize(): AppLovinAdSize = when (bannerSize) {
        BannerSize.Phone -> AppLovinAdSize.BANNER
        BannerSize.Tablet -> AppLovinAdSize.LEADER
        BannerSize.Mrec -> AppLovinAdSize.MREC
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.appLovin) { "$tag onDestroy zoneId: ${loadParams.zoneId}" }
        // Does nothing if load was never called.
        appLovinAdView?.destroy()
    }
}
