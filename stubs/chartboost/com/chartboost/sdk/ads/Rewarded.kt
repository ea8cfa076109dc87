// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.ads

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.RewardEvent

/** A rewarded ad: the reward is earned when the ad played to its end. */
class Rewarded(location: String, private val callback: RewardedCallback, mediation: Mediation? = null) :
    FullscreenAd(location, callback) {

    val isCached: Boolean
        get() = cached

    override fun completed() {
        callback.onRewardEarned(RewardEvent())
    }
}
