package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What a network tells about the ad it loaded.
 */
data class AdapterLoadInfo(
    val creative: String? = null,
    val instanceName: String? = null,
    val extraInfo: Map<String, Any> = emptyMap(),
    val subNetwork: String? = null,
) {
    val creativeId: String? get() = creative
}
