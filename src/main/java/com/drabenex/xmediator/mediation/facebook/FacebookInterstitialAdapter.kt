/*
 * Adapts a Facebook ads interstitial to the InterstitialAdapter lifecycle hooks. onLoad creates
 * the ad and requests it with an optional bid payload, onShowed shows it and onDestroy releases
 * it. A fresh SDK listener for each load forwards SDK events to loadListener or showListener, and
 * readiness is read from the SDK ad state. onLoad must run before isReady, onShowed or onDestroy,
 * since interstitialAd is lateinit.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

internal class FacebookInterstitialAdapter(
    private val applicationContext: Context,
    private val loadParams: FacebookLoadParams
) : InterstitialAdapter() {

    private lateinit var interstitialAd: InterstitialAd

    /**
     * Ready only when the SDK reports a loaded ad that has not been invalidated.
     */
    override fun isReady(): Boolean = interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated

    override fun onLoad() {
        interstitialAd = InterstitialAd(applicationContext, loadParams.placementId)
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig(loadParams.payload))
    }

    override fun onShowed(activity: Activity) {
        interstitialAd.show()
    }

    override fun onDestroy() {
        interstitialAd.destroy()
    }

    private fun InterstitialAd.buildLoadAdConfig(payload: String?) =
        this.buildLoadAdConfig().apply {
            withAdListener(createListener())
            if (payload != null) withBid(payload)
        }.build()

    private fun createListener() = object : InterstitialAdListener {
        override fun onAdClicked(ad: Ad) {
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(ad: Ad) {
            showListener?.onDismissed()
        }

        override fun onError(ad: Ad, adError: AdError) {
            // The same onError serves both phases, and isLoading picks the listener to notify.
            if (isLoading) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
            } else {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode))
            }
        }

        override fun onAdLoaded(ad: Ad) {
            loadListener?.onLoaded()
        }

        override fun onLoggingImpression(ad: Ad) {
            // Impression logging, not onInterstitialDisplayed, is what reports the show.
            showListener?.onShowed()
        }

        override fun onInterstitialDisplayed(ad: Ad) {
        }
    }

    /**
     * Counts as loading while a load listener is set and no show listener has been attached yet.
     */
    private val isLoading
        get() = loadListener != null && showListener == null
}
