/*
 * Provides the fixed log message for a null viewability config that falls back to the default.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerConfigClosure1x1 : () -> String {
    override fun invoke(): String = "Banner viewability config is null, using default."
}
