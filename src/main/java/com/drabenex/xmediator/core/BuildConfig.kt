package com.drabenex.xmediator.core

/**
 * The XMediator SDK's build constants.
 */
object BuildConfig {
    const val VERSION_NAME = "1.0.0"
}
