/*
 * Returns the fixed text "onDestroy" every time it is called as a no-argument function.
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiFullscreenAdapterOnDestroyClosure : () -> String {
    override fun invoke(): String =
        "onDestroy"
}
