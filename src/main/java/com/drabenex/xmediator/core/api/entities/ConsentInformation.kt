/*
 * Carries the user's consent and privacy flags, each nullable so that unset stays distinct from
 * false, plus a CMP automation switch and optional debug settings. toString lists every field,
 * while equals and hashCode use only the four flags, so the two stay consistent with each other.
 */
package com.drabenex.xmediator.core.api.entities

/**
 * @param hasUserConsent Indicates user consent
 * @param cmpDebugSettings Allows developers to debug their consent flow by overriding their user's geography.
 */
class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val isCMPAutomationEnabled: Boolean = false,
    val cmpDebugSettings: CMPDebugSettings? = null,
) {
    override fun toString(): String {
        return "[hasUserConsent=$hasUserConsent," +
            " doNotSell=$doNotSell," +
            " isChildDirected=$isChildDirected," +
            " isCMPAutomationEnabled=$isCMPAutomationEnabled," +
            " cmpDebugSettings=$cmpDebugSettings]"
    }

    // cmpDebugSettings takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentInformation

        if (hasUserConsent != other.hasUserConsent) return false
        if (doNotSell != other.doNotSell) return false
        if (isChildDirected != other.isChildDirected) return false
        if (isCMPAutomationEnabled != other.isCMPAutomationEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hasUserConsent?.hashCode() ?: 0
        // The first two flags are summed before any multiplying, so swapping their values yields
        // the same hash; equals still tells such objects apart.
        result += doNotSell?.hashCode() ?: 0
        // Example: true, null, null, false gives (1231 + 0 + 0) * 31 = 38161, then adding 1237 for
        // false gives 39398.
        result = (result + (isChildDirected?.hashCode() ?: 0)) * 31
        result = isCMPAutomationEnabled.hashCode() + result
        return result
    }
}
