/*
 * Provides the fixed log message for a waterfall that returned no fill.
 */
package com.drabenex.xmediator.core.api

internal object BannerOnWaterfallNoFillClosure : () -> String {
    override fun invoke(): String = "Banner No Fill"
}
