/*
 * Wraps one SDK rewarded ad for Unity and moves its calls and events between threads. create
 * builds the ad on the caller's thread and attaches a listener that, for each event, converts the
 * SDK entities to DTOs and calls the Unity listener on BackgroundThreadExecutor's single thread,
 * so events leave the main thread in the order they came. load, show and destroy post their work
 * to the main thread and return at once, while isReady blocks until the main thread answers. The
 * ad lives in one volatile field: before create or after destroy it is null, and every call then
 * does nothing or reports not ready.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.fullscreen.MainThreadExecutor
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import com.drabenex.xmediator.core.api.Rewarded as CoreRewarded

/**
 * One rewarded ad for Unity: the SDK's [CoreRewarded] driven on the main thread, its events passed to a
 * [UnityRewardedListener] off the main thread.
 */
internal class Rewarded {
    private val mainThreadExecutor: Executor = MainThreadExecutor()
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    /**
     * Written by create and destroy on the caller's thread and read by blocks running on the main
     * thread; volatile makes each write visible there.
     */
    @Volatile
    private var rewarded: CoreRewarded? = null

    /**
     * @throws IllegalStateException if the SDK has not been initialized.
     */
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityRewardedListener,
    ) {
        rewarded = CoreRewarded.create(activity, placementId, test, verbose).apply {
            setListener(BackgroundListener(listener))
        }
    }

    /**
     * Blocks the calling thread until the main thread reports readiness; gives false before create
     * or after destroy.
     */
    @Throws(InterruptedException::class)
    fun isReady(): Boolean = runBlocking(Dispatchers.Main) { rewarded?.isReady() ?: false }

    fun load(customProperties: CustomPropertiesDto?) =
        runAsyncOnMainThread {
            // Without properties an empty CustomProperties is used; the field is read only when
            // the block runs, so if destroy cleared it first the load does nothing.
            rewarded?.load(customProperties?.toCustomProperties() ?: CustomProperties())
        }

    fun show(activity: Activity) =
        runAsyncOnMainThread {
            rewarded?.show(activity)
        }

    fun destroy() {
        // The field is cleared before posting, so later load, show or isReady calls find no ad,
        // while the captured instance is still destroyed on the main thread.
        val destroyed = rewarded
        rewarded = null
        runAsyncOnMainThread {
            destroyed?.destroy()
        }
    }

    /**
     * Returns before block runs, so load, show and destroy give the caller no result and no
     * exception from the SDK call.
     */
    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block()
        }
    }

    /**
     * inner so it can use the outer backgroundThreadExecutor; each callback builds its DTOs inside
     * the posted block, on the background thread.
     */
    private inner class BackgroundListener(private val listener: UnityRewardedListener) : CoreRewarded.Listener {
        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread { listener.onLoaded(LoadResultDto.from(loadResult)) }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            // When the SDK gives no load result, Unity receives null in its place.
            runOnBackgroundThread { listener.onFailedToLoad(loadError.toDto(), loadResult?.let { LoadResultDto.from(it) }) }
        }

        override fun onShowed() {
            runOnBackgroundThread { listener.onShowed() }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread { listener.onFailedToShow(showError.toDto()) }
        }

        override fun onDismissed() {
            runOnBackgroundThread { listener.onDismissed() }
        }

        override fun onClicked() {
            runOnBackgroundThread { listener.onClicked() }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread { listener.onImpression(ImpressionDataDto.from(impressionData)) }
        }

        override fun onEarnedReward() {
            runOnBackgroundThread { listener.onEarnedReward() }
        }

        private fun runOnBackgroundThread(block: () -> Unit) {
            backgroundThreadExecutor.execute {
                block()
            }
        }
    }
}
