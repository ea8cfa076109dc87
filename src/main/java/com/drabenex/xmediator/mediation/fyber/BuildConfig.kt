package com.drabenex.xmediator.mediation.fyber

/**
 * The Fyber adapter's build constants: its version is the Fyber Marketplace SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "8.3.1.0"
}
