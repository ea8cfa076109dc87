/*
 * Logs when the whole app process goes to background or foreground, at INFO level under the
 * APP-LIFECYCLE category, through an observer registered with ProcessLifecycleOwner.
 * subscribeToLifecycleEvents is a suspend function that switches to the main dispatcher, because
 * lifecycle observers are added on the main thread.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppLifecycleLogger {
    private val lifecycleCategory = Category("APP-LIFECYCLE")

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            XMediatorLogger.info(lifecycleCategory) { "App sent to background" }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            XMediatorLogger.info(lifecycleCategory) { "App is now in foreground" }
        }
    }

    suspend fun subscribeToLifecycleEvents() {
        withContext(Dispatchers.Main) {
            // On registration the observer is caught up to the current lifecycle state.
            // Subscribing while the app is visible therefore logs the foreground message at once.
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }
}
