// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.ads

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.InterstitialCallback

class Interstitial(location: String, callback: InterstitialCallback, mediation: Mediation? = null) :
    FullscreenAd(location, callback) {

    fun isCached(): Boolean = cached
}
