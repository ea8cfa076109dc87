/*
 * Adapts the SDK's Rewarded to FullscreenWrapper in the same way as the interstitial wrapper.
 * During construction, it registers an anonymous FullscreenEvents that also implements
 * Rewarded.Listener, so that load and show events reach the app and auto-loading. This listener
 * adds the reward callback on top. All other methods delegate directly to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEvents
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper
import com.weldedor.android.xmediator.core.fullscreen.onEarnedReward

internal class RewardedWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
    override val ad: Rewarded,
) : FullscreenWrapper<Rewarded> {

    init {
        ad.setListener(object :
            FullscreenEvents<RewardedAds.Listener>(placementId, autoLoadingFullscreenListener, eventNotifier),
            Rewarded.Listener {
            // The reward event is not part of FullscreenEvents. It goes only to the app's
            // notifier, tagged with the placement id, and auto-loading never sees it.
            override fun onEarnedReward() = eventNotifier.onEarnedReward(placementId)
        })
    }

    /**
     * Destroys the SDK ad. Auto-loading then replaces this wrapper rather than using it again.
     */
    override fun destroy() = ad.destroy()

    override fun isReady(): Boolean = ad.isReady()

    override fun load() = ad.load()

    override fun show(activity: Activity) = ad.show(activity)
}
