/*
 * Counts a delay down, then runs an action, and keeps the time left across pauses. It counts only
 * while an outside flow allows it and the timer is not paused. RefreshTimer combines canRun with
 * its own paused flag and restarts its delay on every change between running and stopped.
 * RetryTimer wraps one whose flow always allows running, to schedule single retries.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Counts a delay down while [canRun] says so and it isn't paused, then runs its action.
 *
 * Once elapsed, an action set later runs at once.
 */
class RefreshTimer internal constructor(
    coroutineContext: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
    private val canRun: Flow<Boolean>,
) {
    private val scope = CoroutineScope(coroutineContext)
    private val paused = MutableStateFlow(false)
    private var action: (() -> Unit)? = null
    private var job: Job? = null
    private var delayMillis = 0L
    private var remainingMillis = 0L
    private var elapsed = false
    /**
     * Bumped by every countdown, so an older cancelled countdown can tell that it is stale.
     */
    private var generation = 0

    fun setAction(action: () -> Unit) {
        this.action = action
        // If the delay has already run out, the new action runs at once instead of waiting for
        // another countdown.
        if (elapsed) action()
    }

    fun start(delaySeconds: Int) {
        // Multiplied as Long, so large second counts do not overflow Int.
        delayMillis = delaySeconds * 1000L
        countDown()
    }

    /**
     * Restarts from the full delay, not from the time left.
     */
    fun reset() = countDown()

    fun pause() {
        paused.value = true
    }

    fun resume() {
        paused.value = false
    }

    /** Stops counting; an elapsed timer stays elapsed. */
    fun cancel() {
        job?.cancel()
        job = null
    }

    fun stop() {
        cancel()
        elapsed = false
        action = null
    }

    private fun countDown() {
        cancel()
        elapsed = false
        remainingMillis = delayMillis
        val gen = ++generation
        job = scope.launch {
            // distinctUntilChanged drops repeats, so only a real switch between running and
            // stopped cancels and restarts the inner block.
            combine(canRun, paused) { running, isPaused -> running && !isPaused }
                .distinctUntilChanged()
                .collectLatest { running ->
                    if (running && remainingMillis > 0) {
                        val startedAt = SystemClock.elapsedRealtime()
                        try {
                            delay(remainingMillis)
                        } catch (e: CancellationException) {
                            // Pausing cancels the delay, and the time spent is subtracted so
                            // resuming waits only the rest: 30 s paused after 12 s leaves 18000
                            // ms. A stale countdown cancelled by a newer one skips this, so it
                            // cannot shrink the new countdown's time.
                            if (gen == generation) remainingMillis -= SystemClock.elapsedRealtime() - startedAt
                            throw e
                        }
                        // Set to zero so later resumes do not run the action again.
                        remainingMillis = 0
                        elapsed = true
                        XMediatorLogger.debug { "($uuid) $taskName timer elapsed" }
                        action?.invoke()
                    }
                }
        }
    }
}

internal class RetryTimer(coroutineContext: CoroutineContext, name: String, uuid: String) {
    private val timer = RefreshTimer(coroutineContext, name, uuid, flowOf(true))

    fun schedule(delaySeconds: Int, action: () -> Unit) {
        // Stopping first clears the old action and the elapsed flag, so setAction does not run the
        // new action at once and it waits the full delay.
        timer.stop()
        timer.setAction(action)
        timer.start(delaySeconds)
    }

    fun cancel() = timer.stop()

    fun pause() = timer.pause()

    fun resume() = timer.resume()
}
