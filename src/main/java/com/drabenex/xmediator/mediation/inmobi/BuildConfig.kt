package com.drabenex.xmediator.mediation.inmobi

/**
 * The InMobi adapter's build constants: its version is the InMobi SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "10.6.7.0"
}
