package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.WaterfallFailure

internal class BannerOnWaterfallNoFillClosure2(
    private val noFillResult: WaterfallFailure.NoFill
) : () -> String {
    override fun invoke(): String = "Banner No Fill - Result: ${noFillResult.result}"
}
