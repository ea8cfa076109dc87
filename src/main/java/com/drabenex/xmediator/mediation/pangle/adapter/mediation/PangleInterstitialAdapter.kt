/*
 * Adapts the Pangle interstitial SDK to the InterstitialAdapter base class by implementing its
 * onLoad, onShowed and onDestroy hooks. onLoad requests an ad for the placement id. On success the
 * ad is stored, which makes isReady true, and loadListener is notified; on failure the SDK code
 * and message are reported. onShowed attaches an interaction listener and shows the stored ad on
 * the given activity, forwarding show, click and dismiss events to showListener. onDestroy
 * detaches the listener and drops the ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleInterstitialAdapter(
    private val pangleLoadParams: PangleLoadParams
) : InterstitialAdapter() {

    private var interstitialAd: PAGInterstitialAd? = null
    private val tag = "Interstitial"

    /**
     * True only between a successful onAdLoaded and the next onDestroy.
     */
    override fun isReady() = interstitialAd != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad" }
        val request = PAGInterstitialRequest()
        PAGInterstitialAd.loadAd(pangleLoadParams.placementId, request, loadListener())
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangle) { "$tag: onShowed" }
        // If no ad has loaded, nothing is shown and no show callback fires.
        interstitialAd?.apply {
            // The listener is attached at show time rather than at load, so showListener only
            // hears events once a show is requested.
            setAdInteractionListener(interactionListener())
            show(activity)
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onDestroy" }
        // The listener is detached before the reference is dropped, so later SDK events on this ad
        // no longer reach showListener.
        interstitialAd?.setAdInteractionListener(null)
        interstitialAd = null
    }

    private fun loadListener() = object : PAGInterstitialAdLoadListener {

        override fun onError(code: Int, message: String?) {
            // The nullable SDK message is passed as the reason unchanged, alongside the numeric
            // code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, reason = message))
            XMediatorLogger.warning(Category.pangle) { "Interstitial: load fail Code: $code Message: $message" }
        }

        override fun onAdLoaded(ad: PAGInterstitialAd) {
            XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
            // The ad is stored before onLoaded fires, so isReady already returns true inside that
            // callback.
            interstitialAd = ad
            loadListener?.onLoaded()
        }
    }

    private fun interactionListener() = object : PAGInterstitialAdInteractionListener {

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
