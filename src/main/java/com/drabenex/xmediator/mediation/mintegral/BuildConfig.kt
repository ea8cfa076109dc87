package com.drabenex.xmediator.mediation.mintegral

/**
 * The Mintegral adapters' build constants: their version is the Mintegral SDK's with the adapters' revision.
 */
object BuildConfig {
    const val VERSION_NAME = "16.6.41.0"
}
