/*
 * Builds a no-fill log message that embeds the no-fill error's load result through its string
 * form.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.WaterfallError

internal class BannerOnWaterfallNoFillClosure2(
    private val noFillResult: WaterfallError.NoFill
) : () -> String {
    override fun invoke(): String = "Banner No Fill - Result: ${noFillResult.loadResult}"
}
