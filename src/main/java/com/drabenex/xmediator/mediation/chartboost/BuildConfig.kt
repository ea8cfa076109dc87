package com.drabenex.xmediator.mediation.chartboost

/**
 * The Chartboost adapter's build constants: its version is the Chartboost SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "9.6.1.0"
}
