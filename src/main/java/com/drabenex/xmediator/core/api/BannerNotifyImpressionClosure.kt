/*
 * Builds the impression log message from a load result, tagged with its load id and the network
 * name from getNetworkName.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.getNetworkName
import com.weldedor.android.xmediator.core.internal.LoadResult

internal class BannerNotifyImpressionClosure(
    private val adResult: LoadResult
) : () -> String {
    override fun invoke(): String = "(lid:${adResult.lid}) Banner Impression - Network: ${adResult.getNetworkName()}"
}
