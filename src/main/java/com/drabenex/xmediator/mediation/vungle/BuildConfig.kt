package com.drabenex.xmediator.mediation.vungle

/**
 * The Vungle adapter's build constants: its version is the Vungle SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "7.3.0.0"
}
