package com.drabenex.xmediator.mediation.google_ads

/**
 * The Google Ad Manager adapter's build constants: its version is the Google Mobile Ads SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "23.0.0.0"
}
