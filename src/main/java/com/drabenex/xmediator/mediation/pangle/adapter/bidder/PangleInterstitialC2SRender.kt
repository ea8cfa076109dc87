/*
 * Adapts an already loaded Pangle interstitial to the mediation InterstitialAdapter contract.
 * onLoad reports the win to the ad and signals loaded. onShowed attaches a fresh interaction
 * listener and then shows the ad, so display, click and dismiss events reach showListener.
 * onDestroy detaches that listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleInterstitialC2SRender(private var interstitialAd: PAGInterstitialAd) :  InterstitialAdapter() {
    private val tag = "Interstitial"

    override fun onLoad() {
        // The bid price comes from the ad's mediaExtraInfo under "price"; if it is missing or not
        // a Double, the safe cast passes null to win.
        interstitialAd.win(interstitialAd.mediaExtraInfo["price"] as? Double)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is attached before show so that events raised while showing are not missed.
        interstitialAd.adInteractionListener = interactionListener()
        interstitialAd.show(activity)
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleBidding) { "$tag: onDestroy" }
        // Clearing the listener stops later SDK callbacks from reaching showListener after
        // destruction.
        interstitialAd.adInteractionListener = null
    }

    private fun interactionListener() = object : PAGInterstitialAdInteractionListener {

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }

    /**
     * Always reports ready; the wrapped ad's state is not checked.
     */
    override fun isReady(): Boolean = true
}
