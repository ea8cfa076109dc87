/*
 * Adds the rewarded-only earned-reward event, dispatched through the notifier's executor to every
 * registered rewarded listener.
 */
@file:JvmName("FullscreenEventNotifierKt")

package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.api.RewardedAds

fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(
    placementId: String
) {
    runOnMainThread {
        listeners.forEach {
            it.onEarnedReward(placementId)
        }
    }
}
