/*
 * Builds the loaded log message for a waterfall fill, tagged with the load id and the network
 * name, both read from the fill's load result.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.getNetworkName
import com.weldedor.android.xmediator.core.internal.WaterfallFill

internal class BannerOnWaterfallFillClosure(
    private val waterfallResult: WaterfallFill
) : () -> String {
    override fun invoke(): String = "(lid:${waterfallResult.loadResult.lid}) Banner Loaded - Network: ${waterfallResult.loadResult.getNetworkName()}"
}
