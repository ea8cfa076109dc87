package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.WaterfallFailure

internal class BannerOnWaterfallRequestFailedClosure(
    private val requestError: WaterfallFailure.RequestFailed
) : () -> String {
    override fun invoke(): String = "Banner Request Failed - Http error: ${requestError.error.message}"
}
