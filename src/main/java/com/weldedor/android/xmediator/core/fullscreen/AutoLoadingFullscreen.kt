/*
 * Keeps one ad of a placement loaded at all times, through a single wrapper that this object
 * replaces each time an ad is used. load() asks the factory for a wrapper and registers this
 * object as its listener, so the wrapper's load and show events come back to onLoaded,
 * onFailedToLoad and onDismissed. A failed load schedules a reload of the same wrapper after a
 * growing delay on a main-thread scope. A dismissal destroys the used wrapper and builds a fresh
 * one. Until load() is first called, isReady() is false and show() does nothing.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.LoadResult
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A placement's ad that keeps itself loaded: it retries failed loads and loads the next ad once one is used.
 */
internal class AutoLoadingFullscreen<T>(
    private val placementId: String,
    private val wrapperFactory: FullscreenWrapperFactory<T>,
) : AutoLoadingFullscreenListener {
    /**
     * The SupervisorJob keeps one failed retry coroutine from cancelling the scope, so later
     * retries can still run; Main runs every reload on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var wrapper: FullscreenWrapper<T>? = null
    /**
     * Consecutive failed loads since the last success; it sets the retry delay and is reset by
     * onLoaded.
     */
    private var failures = 0

    /** eCPM of the ad loaded now, 0 without one. */
    var ecpm: Float = 0f
        private set

    fun load() {
        // The new wrapper is created with this object as its listener and its load starts before
        // it is stored in the field.
        wrapper = wrapperFactory.create(placementId, this).also { it.load() }
    }

    fun isReady(): Boolean = wrapper?.isReady() == true

    fun show(activity: Activity) {
        wrapper?.show(activity)
    }

    override fun onLoaded(loadResult: LoadResult) {
        failures = 0
        ecpm = loadResult.successResultOrNull()?.information?.ecpm ?: 0f
    }

    override fun onFailedToLoad() {
        // Counting comes first, so the first failure shifts by 0 and waits 5 s; later failures
        // wait 10, 20, 40, 80 and 160 s; the seventh shifts by 6, giving 320, which is capped to
        // 300. The shift never passes 6, so a long run of failures cannot overflow.
        failures++
        val delaySeconds = min(RETRY_DELAY_SECONDS shl (failures - 1).coerceAtMost(6), MAX_RETRY_DELAY_SECONDS)
        scope.launch {
            delay(delaySeconds * 1000L)
            // Reads the field when the delay ends, so if a dismissal replaced the wrapper in the
            // meantime, the newer wrapper is the one reloaded.
            wrapper?.load()
        }
    }

    override fun onDismissed() {
        // The used ad no longer counts, so eCPM returns to 0 until the next onLoaded sets it.
        ecpm = 0f
        wrapper?.destroy()
        load()
    }

    private companion object {
        const val RETRY_DELAY_SECONDS = 5
        const val MAX_RETRY_DELAY_SECONDS = 300
    }
}

/**
 * Each create call returns a new, independent auto-loading ad, and all of them share the one
 * wrapper factory.
 */
internal class AutoLoadingAdFactory<T>(private val wrapperFactory: FullscreenWrapperFactory<T>) {
    fun create(placementId: String): AutoLoadingFullscreen<T> = AutoLoadingFullscreen(placementId, wrapperFactory)
}
