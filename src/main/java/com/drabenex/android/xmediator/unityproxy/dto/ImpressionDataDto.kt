/*
 * Copies an SDK ImpressionData field by field into a flat data class for Unity's C# side,
 * converting its waterfall result with LoadResultDto.from.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

/**
 * An [ImpressionData] for Unity's C# side.
 */
data class ImpressionDataDto(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val placementId: String,
    val waterfallResult: LoadResultDto,
) {
    companion object {
        @JvmStatic
        fun from(impressionData: ImpressionData): ImpressionDataDto =
            ImpressionDataDto(
                ecpm = impressionData.ecpm,
                revenue = impressionData.revenue,
                networkName = impressionData.networkName,
                subNetworkName = impressionData.subNetworkName,
                creativeId = impressionData.creativeId,
                placementId = impressionData.placementId,
                waterfallResult = LoadResultDto.from(impressionData.waterfallResult),
            )
    }
}
