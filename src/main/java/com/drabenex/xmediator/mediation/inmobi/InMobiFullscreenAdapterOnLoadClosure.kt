/*
 * Returns the fixed text "onLoad" every time it is called as a no-argument function.
 */
package com.drabenex.xmediator.mediation.inmobi

internal object InMobiFullscreenAdapterOnLoadClosure : () -> String {
    override fun invoke(): String =
        "onLoad"
}
