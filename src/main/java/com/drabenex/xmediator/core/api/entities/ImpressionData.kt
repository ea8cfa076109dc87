/*
 * Describes one impression's earnings and source. The factory builds it only from a load result
 * that is a success carrying network information, and returns null otherwise.
 */
package com.drabenex.xmediator.core.api.entities

class ImpressionData(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val placementId: String,
    val waterfallResult: LoadResult,
) {
    companion object {
        fun from(loadResult: LoadResult, placementId: String): ImpressionData? {
            val result = loadResult.successResultOrNull()
            val information = result?.information
            return if (information != null) {
                // Revenue is per single impression, so an eCPM of 2.5 yields 0.0025. The full load
                // result is kept alongside.
                ImpressionData(
                    ecpm = information.ecpm,
                    revenue = information.ecpm / 1000, // eCPM is per thousand impressions
                    networkName = information.name,
                    subNetworkName = result.subNetworkName,
                    creativeId = result.creativeId,
                    placementId = placementId,
                    waterfallResult = loadResult,
                )
            } else {
                // Reached when the success result or its information is null.
                null
            }
        }
    }
}
