package com.drabenex.xmediator.mediation.applovin

/**
 * The AppLovin adapter's build constants: its version is the AppLovin SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "12.3.0.0"
}
