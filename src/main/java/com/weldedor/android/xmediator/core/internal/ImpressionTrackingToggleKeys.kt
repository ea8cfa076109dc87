package com.weldedor.android.xmediator.core.internal

/**
 * Toggles that make a network's own impression callback count as the impression.
 */
internal object ImpressionTrackingToggleKeys {
    fun enabledForAllKey(adType: String): String = "${adType}_network_impression_enabled"

    fun enabledForNetworkKey(adType: String, network: String): String = "${adType}_network_impression_enabled_$network"

    fun disabledForNetworkKey(adType: String, network: String): String = "${adType}_network_impression_disabled_$network"
}
