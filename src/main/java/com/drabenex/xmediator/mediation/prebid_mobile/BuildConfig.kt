package com.drabenex.xmediator.mediation.prebid_mobile

/**
 * The Prebid Mobile adapter's build constants: its version is the Prebid Mobile SDK's with the adapter's revision.
 */
object BuildConfig {
    const val VERSION_NAME = "2.2.0.0"
}
