/*
 * Provides the fixed log message for a null viewable while scheduling the V2 impression.
 */
package com.drabenex.xmediator.core.api

internal object BannerScheduleImpressionV2ViewableClosure1x1 : () -> String {
    override fun invoke(): String {
        return "Viewable is null"
    }
}
