/*
 * Returns the fixed text "onShowed" every time it is called as a no-argument function.
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiFullscreenAdapterOnShowedClosure : () -> String {
    override fun invoke(): String =
        "onShowed"
}
