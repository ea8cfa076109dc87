/*
 * Provides the fixed log message for a showed show-listener event.
 */
package com.drabenex.xmediator.core.api

internal object BannerBannerAdapterListenerOnShowedClosure : () -> String {
    override fun invoke(): String = "Received showListener#onShowed"
}
