/*
 * Builds the log message for a failed waterfall request, quoting only the message of its HTTP
 * error.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.WaterfallError

internal class BannerOnWaterfallRequestFailedClosure(
    private val requestError: WaterfallError.RequestFailed
) : () -> String {
    override fun invoke(): String = "Banner Request Failed - Http error: ${requestError.httpError.message}"
}
