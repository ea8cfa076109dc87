/*
 * Handles the impression tracker's outcome for one waterfall fill. On success it logs, records the
 * impression through notifyImpression, and forwards the fill's load result to the public listener
 * after mapping it with LoadResultMapper. On an error it logs the load id, code and message, and
 * reports a show failure to the ad notifier only when the banner impression-error toggle is on.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.internal.ImpressionResult
import com.weldedor.android.xmediator.core.internal.WaterfallFill
import com.weldedor.android.xmediator.core.internal.LoadResultMapper

internal class BannerScheduleImpressionTrackerClosure2(
    private val banner: Banner,
    private val waterfallResult: WaterfallFill
) : (ImpressionResult) -> Unit {
    override fun invoke(impressionResult: ImpressionResult) {
        when (impressionResult) {
            ImpressionResult.Success -> {
                banner.log(Level.INFO) { "Impression result success." }
                banner.notifyImpression(waterfallResult.loadResult)
                // If listener is null, the mapped result is not delivered, but notifyImpression
                // above has already run.
                banner.listener?.onNetworkImpression(LoadResultMapper.toLoadResult(waterfallResult.loadResult))
            }

            is ImpressionResult.Error -> {
                banner.log(Level.WARN) {
                    "(lid:${waterfallResult.loadResult.lid}) Impression result error: code=${impressionResult.code}, message=${impressionResult.message}"
                }
                if (XMediatorToggles.bannerImpressionErrorEnabled) {
                    // Listeners are reset first and ShowFailed is then sent with the impression
                    // error's code; if adNotifier is null, both calls are skipped.
                    banner.adNotifier?.resetListeners()
                    banner.adNotifier?.notifyShowError(ShowError.ShowFailed(impressionResult.code))
                }
            }
        }
    }
}
