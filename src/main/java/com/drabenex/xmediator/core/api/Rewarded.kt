package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.weldedor.android.xmediator.core.internal.FullscreenAd
import com.weldedor.android.xmediator.core.internal.XMediatorCore

class Rewarded internal constructor(private val fullscreen: FullscreenAd) {

    interface Listener : LoadListener, ShowListener, RewardListener

    /**
     * Specifies the [Listener] to receive events from this Rewarded instance.
     */
    fun setListener(listener: Listener?) {
        fullscreen.loadListener = listener
        fullscreen.showListener = listener
        fullscreen.rewardListener = listener
    }

    fun getListener(): Listener? =
        fullscreen.loadListener as? Listener

    fun destroy() {
        fullscreen.destroy()
    }

    fun isReady(): Boolean = fullscreen.isReady()

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties)
    }

    fun show(activity: Activity) {
        fullscreen.show(activity)
    }

    companion object {
        /**
         * Creates a [Rewarded] to load and show rewarded ads in your application.
         *
         * @param[activity] The Activity used to create the rewarded
         * @param[placementId] The identifier of the configured placement for which this rewarded will show Ads
         * @param[test] Indicates if this rewarded will show Test Ads
         * @param[verbose] When set to true, it enables verbose logs about this rewarded
         *
         * @return An instance of a rewarded ad for [placementId]
         *
         * @throws IllegalStateException if the mediator has not been initialized before calling this method.
         */
        @Suppress("unused")
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Rewarded {
            check(XMediatorCore.isInitialized()) {
                "XMediator has not been initialized yet. Make sure to call XMediator.initialize()"
            }

            return XMediatorCore.createRewarded(activity, placementId, test, verbose)
        }
    }
}
