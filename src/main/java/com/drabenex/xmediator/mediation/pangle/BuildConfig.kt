package com.drabenex.xmediator.mediation.pangle

/**
 * The Pangle adapters' build constants: their version is the Pangle SDK's with the adapters' revision.
 */
object BuildConfig {
    const val VERSION_NAME = "5.8.0.7.0"
}
