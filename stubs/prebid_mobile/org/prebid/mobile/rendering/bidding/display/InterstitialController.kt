// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.rendering.bidding.display

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.InterstitialControllerListener

/**
 * Renders the winning bid of a response full screen: ready when the response has one; shown once, it plays
 * through (displayed, clicked, a reward for a rewarded unit, closed).
 */
class InterstitialController(private val context: Context, private var listener: InterstitialControllerListener?) {
    private var configuration: AdUnitConfiguration? = null
    private var ready = false

    fun loadAd(adUnitConfiguration: AdUnitConfiguration, bidResponse: BidResponse) {
        configuration = adUnitConfiguration
        val bid = bidResponse.winningBid
        Handler(Looper.getMainLooper()).post {
            if (bid == null) {
                listener?.onInterstitialFailedToLoad(AdException(AdException.INTERNAL_ERROR, "no bid to render"))
            } else {
                ready = true
                listener?.onInterstitialReadyForDisplay()
            }
        }
    }

    fun isReady(): Boolean = ready

    fun show() {
        if (!ready) return
        ready = false
        listener?.onInterstitialDisplayed()
        // This stub reports a click on every show; Prebid reports clicks only on taps.
        listener?.onInterstitialClicked()
        if (configuration?.adFormat == AdUnitConfiguration.AdFormat.REWARDED) listener?.onUserEarnedReward()
        listener?.onInterstitialClosed()
    }

    fun destroy() {
        listener = null
        ready = false
    }
}
