/*
 * Creates interstitial wrappers that all share one event notifier. Each wrapper gets its own
 * Interstitial for its placement, built with the current activity and the global test and verbose
 * settings.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Interstitial
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.fullscreen.interstitial.InterstitialWrapper

class InterstitialFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>
) : FullscreenWrapperFactory<Interstitial> {

    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<Interstitial> {
        return InterstitialWrapper(
            placementId = placementId,
            autoLoadingFullscreenListener = autoLoadingFullscreenListener,
            eventNotifier = eventNotifier,
            ad = Interstitial.create(
                DIComponent.activityProvider.provide(),
                placementId,
                DIComponent.test,
                DIComponent.verbose
            )
        )
    }
}
