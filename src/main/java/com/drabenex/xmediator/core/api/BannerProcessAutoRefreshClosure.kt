/*
 * Callback for auto-refresh that reloads the banner with its current custom properties, passing
 * false for both flags.
 */
package com.drabenex.xmediator.core.api

internal class BannerProcessAutoRefreshClosure(
    private val banner: Banner
) : () -> Unit {
    override fun invoke() {
        banner.internalLoad(false, banner.customProperties, false)
    }
}
