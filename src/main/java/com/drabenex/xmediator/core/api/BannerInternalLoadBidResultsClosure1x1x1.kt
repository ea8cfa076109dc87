/*
 * Suspend callback that returns the banner's default bid results from fetchBids; it does not use
 * the coroutine scope it receives.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.BidResults
import kotlinx.coroutines.CoroutineScope

internal class BannerInternalLoadBidResultsClosure1x1x1(
    private val banner: Banner
) : suspend (CoroutineScope) -> BidResults {
    override suspend fun invoke(scope: CoroutineScope): BidResults = banner.getBidsDefault.fetchBids()
}
