package com.drabenex.xmediator.mediation.startio

/**
 * The Start.io adapter's build constants: its version is the Start.io SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "4.11.0.0"
}
