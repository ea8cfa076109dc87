package com.drabenex.xmediator.mediation.facebook

/**
 * The Facebook adapters' build constants: their version is the Meta Audience Network SDK's with the adapters' revision.
 */
object BuildConfig {
    const val VERSION_NAME = "6.17.0.0"
}
