/*
 * Provides the fixed log message for when the banner view is hidden and the banner pauses.
 */
package com.drabenex.xmediator.core.api

internal object BannerPauseClosure : () -> String {
    override fun invoke(): String = "Banner view hidden. Pausing banner."
}
