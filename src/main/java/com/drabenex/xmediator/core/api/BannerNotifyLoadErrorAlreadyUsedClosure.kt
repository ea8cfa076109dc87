/*
 * Provides the fixed log message for a load rejected because the banner was already used.
 */
package com.drabenex.xmediator.core.api

internal object BannerNotifyLoadErrorAlreadyUsedClosure : () -> String {
    override fun invoke(): String = "Cannot perform load. Banner already used."
}
