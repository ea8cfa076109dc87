// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.ads

import com.chartboost.sdk.callbacks.DismissibleAdCallback
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowEvent

/**
 * A fullscreen ad of a location: shown once per cache, played through (impression, a click,
 * dismissal).
 */
abstract class FullscreenAd internal constructor(location: String, private val callback: DismissibleAdCallback) {
    private val caching = Caching(location, callback)

    protected val cached: Boolean
        get() = caching.cached

    fun cache() = caching.cache()

    fun show() {
        if (!caching.take()) return
        caching.main.post {
            callback.onAdRequestedToShow(ShowEvent())
            callback.onAdShown(ShowEvent(), null)
            callback.onImpressionRecorded(ImpressionEvent())
            callback.onAdClicked(ClickEvent(), null)
            completed()
            callback.onAdDismiss(DismissEvent())
        }
    }

    /** Called once the ad played to its end, before it is dismissed. */
    protected open fun completed() = Unit
}
