/*
 * Adapts the SDK's Interstitial to FullscreenWrapper. On construction, the wrapper sets the ad's
 * listener to an anonymous FullscreenEvents that also implements Interstitial.Listener, so every
 * load and show event of the ad goes to the app's notifier and to auto-loading. All other methods
 * delegate directly to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEvents
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper

internal class InterstitialWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
    override val ad: Interstitial,
) : FullscreenWrapper<Interstitial> {

    init {
        // The listener is set in init, so it is already in place before any load() call on this
        // wrapper can produce events.
        ad.setListener(object :
            FullscreenEvents<InterstitialAds.Listener>(placementId, autoLoadingFullscreenListener, eventNotifier),
            Interstitial.Listener {})
    }

    /**
     * After this call the wrapper is finished; auto-loading drops it and creates a new one instead
     * of reusing it.
     */
    override fun destroy() = ad.destroy()

    override fun isReady(): Boolean = ad.isReady()

    override fun load() = ad.load()

    override fun show(activity: Activity) = ad.show(activity)
}
