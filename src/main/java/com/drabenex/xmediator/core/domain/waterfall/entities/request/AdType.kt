/*
 * Ad formats a waterfall request can be for, each with a lowercase name.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

internal enum class AdType(val longName: String) {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
}
