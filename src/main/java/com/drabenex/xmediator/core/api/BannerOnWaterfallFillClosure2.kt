/*
 * Builds a loaded log message that embeds the fill's whole load result through its string form.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.WaterfallFill

internal class BannerOnWaterfallFillClosure2(
    private val waterfallResult: WaterfallFill,
) : () -> String {
    override fun invoke(): String = "Banner Loaded - Result: ${waterfallResult.loadResult}"
}
