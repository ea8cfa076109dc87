/*
 * Provides the fixed log message for a dismissed show-listener event.
 */
package com.drabenex.xmediator.core.api

internal object BannerBannerAdapterListenerOnDismissedClosure : () -> String {
    override fun invoke(): String = "Received showListener#onDismissed"
}
