/*
 * Forwards rewarded-ad callbacks to a Unity-facing listener by wrapping each one in a task for the
 * injected executor. Callbacks that carry core entities (impression data, load result, show error)
 * have them converted to DTOs inside that task. Placement ids pass through unchanged, and no state
 * is kept beyond the two constructor values.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import java.util.concurrent.Executor

internal class RewardedAdsBackgroundListener(
    private val rewardedListener: UnityRewardedAdsListener,
    private val backgroundThreadExecutor: Executor,
) : RewardedAds.Listener {
    override fun onClicked(placementId: String) {
        runOnBackgroundThread { rewardedListener.onClicked(placementId) }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread { rewardedListener.onShowed(placementId) }
    }

    override fun onImpression(
        placementId: String,
        impressionData: ImpressionData,
    ) {
        // Conversion happens inside the task, so impressionData is read when the executor runs it,
        // not when the callback arrives.
        runOnBackgroundThread {
            rewardedListener.onImpression(
                placementId,
                ImpressionDataDto.from(impressionData),
            )
        }
    }

    override fun onEarnedReward(placementId: String) {
        runOnBackgroundThread { rewardedListener.onEarnedReward(placementId) }
    }

    override fun onLoaded(
        placementId: String,
        loadResult: LoadResult,
    ) {
        runOnBackgroundThread { rewardedListener.onLoaded(placementId, LoadResultDto.from(loadResult)) }
    }

    override fun onFailedToShow(
        placementId: String,
        showError: ShowError,
    ) {
        runOnBackgroundThread { rewardedListener.onFailedToShow(placementId, showError.toDto()) }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread { rewardedListener.onDismissed(placementId) }
    }

    /**
     * The order in which callbacks reach rewardedListener depends on the executor; it matches
     * arrival order only if the executor runs tasks serially.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        // Nothing is caught here, so an exception from the forwarded call surfaces wherever the
        // executor runs the task.
        backgroundThreadExecutor.execute {
            block()
        }
    }
}
