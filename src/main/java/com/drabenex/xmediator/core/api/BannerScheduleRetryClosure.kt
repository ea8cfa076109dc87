/*
 * Callback that sets the banner's retry delay override from the attempt number and then retries
 * the load with the first flag true. For example, attempt 3 with factor 2.5 gives 7, which becomes
 * 5 if maxDelay is 5.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.RetryLoadConfiguration
import kotlin.math.min

internal class BannerScheduleRetryClosure(
    private val banner: Banner,
    private val attempt: Int
) : () -> Unit {
    /**
     * Both casts require retryLoadConfiguration to be Enabled; any other value throws
     * ClassCastException.
     */
    override fun invoke() {
        // Delay grows with the attempt count, capped at the configured maximum
        banner.retryDelayOverride = min(
            (attempt * (banner.retryLoadConfiguration as RetryLoadConfiguration.Enabled).factor).toInt(),
            (banner.retryLoadConfiguration as RetryLoadConfiguration.Enabled).maxDelay
        )
        banner.internalLoad(true, banner.customProperties, false)
    }
}
