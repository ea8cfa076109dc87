/*
 * Applies a refreshed waterfall fill to the banner as a no-argument callback, but only through an
 * accepted transition of the banner's state machine to Fill.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.BannerState
import com.weldedor.android.xmediator.core.internal.WaterfallFill

internal class BannerAutorefreshOnWaterfallFillCallbackClosure(
    private val banner: Banner,
    private val waterfallResult: WaterfallFill
) : () -> Unit {
    override fun invoke() {
        // The block only runs when the state machine accepts the Fill event
        banner.stateMachine.transition(BannerState.Fill) {
            banner.log(Level.INFO) { "(lid:${waterfallResult.loadResult.lid}) Refresh banner view" }
            // The fill is processed first; autoRefreshTime is then taken from this same result, so
            // processAutoRefresh runs only after it holds the new value.
            banner.processWaterfallLoad(waterfallResult)
            banner.autoRefreshTime = waterfallResult.loadResult.autoRefresh.time
            banner.processAutoRefresh()
        }
    }
}
