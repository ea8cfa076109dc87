/*
 * Provides the fixed log message reporting that banner viewability is enabled.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionTrackerClosure : () -> String {
    override fun invoke(): String = "Banner viewability enabled"
}
