/*
 * Provides the fixed log message for a call to the banner's destroy.
 */
package com.drabenex.xmediator.core.api

internal object BannerDestroyClosure : () -> String {
    override fun invoke(): String = "Called Banner#destroy()"
}
