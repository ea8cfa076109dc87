/*
 * Relays interstitial events from the core SDK to a Unity-facing listener, moving each callback
 * onto a supplied executor. Every override hands a lambda to that executor. When the lambda runs,
 * it converts core entities to DTOs and forwards them with the same placement id.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import java.util.concurrent.Executor

/**
 * One instance wraps one UnityFullScreenListener. The executor comes from the caller, so the
 * threading and order of delivery depend on it.
 */
internal class InterstitialAdsBackgroundListener(
    private val interstitialListener: UnityFullScreenListener,
    private val backgroundThreadExecutor: Executor,
) : InterstitialAds.Listener {
    override fun onFailedToShow(
        placementId: String,
        showError: ShowError,
    ) {
        // toDto is called inside the lambda, so the conversion runs when the executor runs the
        // task, not during the core callback.
        runOnBackgroundThread { interstitialListener.onFailedToShow(placementId, showError.toDto()) }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread { interstitialListener.onDismissed(placementId) }
    }

    override fun onLoaded(
        placementId: String,
        loadResult: LoadResult,
    ) {
        runOnBackgroundThread { interstitialListener.onLoaded(placementId, LoadResultDto.from(loadResult)) }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread { interstitialListener.onShowed(placementId) }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread { interstitialListener.onClicked(placementId) }
    }

    override fun onImpression(
        placementId: String,
        impressionData: ImpressionData,
    ) {
        // The core callback only queues this task. The impression data is copied into a DTO only
        // when the task runs.
        runOnBackgroundThread {
            interstitialListener.onImpression(
                placementId,
                ImpressionDataDto.from(impressionData),
            )
        }
    }

    /**
     * All six overrides funnel through this one method, so a different executor changes the
     * threading of every event at once.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }
}
