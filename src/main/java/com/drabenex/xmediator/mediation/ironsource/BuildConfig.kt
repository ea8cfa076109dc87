package com.drabenex.xmediator.mediation.ironsource

/**
 * The ironSource adapter's build constants: its version is the ironSource SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "7.9.0.0"
}
