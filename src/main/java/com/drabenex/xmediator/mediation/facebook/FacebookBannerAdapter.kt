/*
 * Adapts a Facebook ads banner to the mediation BannerAdapter contract. load builds an AdView of
 * height 50, publishes it as view and requests it with an optional bid payload. One shared SDK
 * listener forwards load results to loadListener, and clicks and impressions to showListener.
 * destroy releases the AdView.
 */
package com.drabenex.xmediator.mediation.facebook

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

internal class FacebookBannerAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams,
) : BannerAdapter {
    private var adView: AdView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    override fun load() {
        // The same AdView is stored twice: view is what the host places on screen, and adView is
        // kept for loading and destroy.
        view = AdView(applicationContext, params.placementId, AdSize.BANNER_HEIGHT_50).also { adView = it }
        adView?.let {
            it.loadAd(it.buildLoadAdConfig(payload = params.payload))
        }
    }

    override fun destroy() {
        // Does nothing if load was never called.
        adView?.destroy()
    }

    private val adListener = object : AdListener {
        override fun onError(ad: Ad?, error: AdError) {
            // Every SDK error is treated as a load failure and carries the SDK error code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode))
        }

        override fun onAdLoaded(ad: Ad?) {
            loadListener?.onLoaded()
        }

        override fun onAdClicked(ad: Ad?) {
            showListener?.onClicked()
        }

        override fun onLoggingImpression(ad: Ad?) {
            showListener?.onNetworkImpression()
        }
    }

    private fun AdView.buildLoadAdConfig(payload: String?) =
        this.buildLoadAdConfig().apply {
            withAdListener(adListener)
            if (payload != null) withBid(payload)
        }.build()
}
