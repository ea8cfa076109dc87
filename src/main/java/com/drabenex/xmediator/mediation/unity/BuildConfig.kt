package com.drabenex.xmediator.mediation.unity

/**
 * The Unity adapter's build constants: its version is the Unity Ads SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "4.10.0.0"
}
