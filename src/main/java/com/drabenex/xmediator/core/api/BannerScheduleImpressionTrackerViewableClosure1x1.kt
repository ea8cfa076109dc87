/*
 * Provides the fixed log message for a null viewable while scheduling the impression tracker.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerViewableClosure1x1 : () -> String {
    override fun invoke(): String {
        return "Viewable is null"
    }
}
