/*
 * Adapts the SDK's Banner to the mediation BannerAdapter contract. load creates a banner with the
 * params' AdPreferences and requests an ad of the configured size. The shared bannerListener then
 * publishes that banner as view and forwards load results, impressions and clicks to whichever
 * listeners are set at that moment. destroy only drops the references.
 */
package com.drabenex.xmediator.mediation.startio

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener

internal class StartioBannerAdapter(
    private val activity: Activity,
    private val bannerSize: BannerSize,
    private val startioParams: StartioParams
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Set to true because impressions come from the SDK's own onImpression callback.
     */
    override var networkImpressionAware: Boolean = true
    private var startAppBanner: Banner? = null

    override fun load() {
        // Each load replaces the previous banner reference.
        startAppBanner = Banner(activity, startioParams.adPreferences, bannerListener).also {
            it.loadAd(bannerSize.width, bannerSize.height)
        }
    }

    override fun destroy() {
        view = null
        startAppBanner = null
    }

    /**
     * Property initializers run during construction, so the listener exists before any call to
     * load.
     */
    private val bannerListener = object : BannerListener {
        override fun onReceiveAd(banner: View) {
            // Publishes the stored banner, not the callback argument, so view becomes null if
            // destroy ran first.
            view = startAppBanner
            loadListener?.onLoaded()
        }

        override fun onFailedToReceiveAd(banner: View) {
            // Every failure is reported as no_fill, because the callback gives no reason.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "no_fill"))
        }

        override fun onImpression(banner: View) {
            showListener?.onNetworkImpression()
        }

        override fun onClick(banner: View) {
            showListener?.onClicked()
        }
    }
}
