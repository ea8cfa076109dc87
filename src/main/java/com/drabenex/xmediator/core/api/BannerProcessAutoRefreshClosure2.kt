/*
 * Callback that cancels the banner's auto-refresh timer, and does nothing when no timer is set.
 */
package com.drabenex.xmediator.core.api

internal class BannerProcessAutoRefreshClosure2(
    private val banner: Banner
) : () -> Unit {
    override fun invoke() {
        banner.autoRefreshTimer?.cancel()
    }
}
