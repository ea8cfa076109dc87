/*
 * Fans fullscreen ad events out to every registered listener. Each add, remove and dispatch is
 * posted through one executor, which defaults to the main-thread one. With that default, listener
 * changes and event dispatches in this class all run on the main thread in posting order, so the
 * plain set is not touched concurrently by them.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenListener
import java.util.concurrent.Executor

public class FullscreenEventNotifier<T : FullscreenListener> internal constructor(
    private val executor: Executor = MainThreadExecutor()
) {
    /**
     * Plain, unsynchronized set; internal so the reward extension can iterate it, and a listener
     * added twice is kept once.
     */
    internal val listeners = mutableSetOf<T>()

    /**
     * The add is posted rather than applied at once, so an event already queued ahead of it will
     * not reach the new listener.
     */
    public fun addListener(listener: T) {
        runOnMainThread {
            listeners.add(listener)
        }
    }

    public fun removeListener(listener: T) {
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    public fun onClicked(placementId: String) {
        runOnMainThread {
            listeners.forEach { it.onClicked(placementId) }
        }
    }

    public fun onDismissed(placementId: String) {
        runOnMainThread {
            listeners.forEach { it.onDismissed(placementId) }
        }
    }

    public fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnMainThread {
            listeners.forEach { it.onFailedToShow(placementId, showError) }
        }
    }

    /**
     * The placement id is taken from the impression data itself instead of a separate argument.
     */
    public fun onImpression(impressionData: ImpressionData) {
        runOnMainThread {
            listeners.forEach { it.onImpression(impressionData.placementId, impressionData) }
        }
    }

    public fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread {
            listeners.forEach { it.onLoaded(placementId, loadResult) }
        }
    }

    public fun onShowed(placementId: String) {
        runOnMainThread {
            listeners.forEach { it.onShowed(placementId) }
        }
    }

    /**
     * Internal so that extensions for specific listener types can dispatch through this same
     * executor.
     */
    internal fun runOnMainThread(runnable: () -> Unit) {
        executor.execute(runnable)
    }
}
