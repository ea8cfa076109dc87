package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.RetryPolicy
import kotlin.math.min

internal class BannerScheduleRetryClosure(
    private val banner: Banner,
    private val attempt: Int
) : () -> Unit {
    override fun invoke() {
        // Delay grows with the attempt count, capped at the configured maximum
        banner.retryDelayOverride = min(
            (attempt * (banner.retryConfig as RetryPolicy.Backoff).factor).toInt(),
            (banner.retryConfig as RetryPolicy.Backoff).maxDelay
        )
        banner.internalLoad(true, banner.customProperties, false)
    }
}
