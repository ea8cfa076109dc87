package com.drabenex.xmediator.mediation.helium

/**
 * The Helium adapter's build constants: its version is the Chartboost Mediation (Helium) SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "4.9.0.0"
}
