package com.drabenex.xmediator.mediation.fairbid

/**
 * The FairBid adapters' build constants: their version is the FairBid SDK's with the adapters' revision.
 */
object BuildConfig {
    const val VERSION_NAME = "3.50.0.0"
}
