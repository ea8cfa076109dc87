/*
 * Creates rewarded wrappers that all share one rewarded event notifier. Each wrapper gets its own
 * Rewarded ad for the placement, using the provided activity and the global test and verbose
 * flags.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Rewarded
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.fullscreen.rewarded.RewardedWrapper

class RewardedFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>
) : FullscreenWrapperFactory<Rewarded> {

    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<Rewarded> {
        return RewardedWrapper(
            placementId = placementId,
            autoLoadingFullscreenListener = autoLoadingFullscreenListener,
            eventNotifier = eventNotifier,
            ad = Rewarded.create(
                DIComponent.activityProvider.provide(),
                placementId,
                DIComponent.test,
                DIComponent.verbose
            )
        )
    }
}
