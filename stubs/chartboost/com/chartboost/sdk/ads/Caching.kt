// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.ads

import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.callbacks.AdCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent

/**
 * The ad of a location: cached once a session started and the location is named, taken by one show.
 */
internal class Caching(private val location: String, private val callback: AdCallback) {
    val main = Handler(Looper.getMainLooper())

    @Volatile
    var cached = false
        private set

    fun cache() {
        val error = when {
            !Chartboost.isSdkStarted() -> CacheError(CacheError.Code.SESSION_NOT_STARTED)
            location.isBlank() -> CacheError(CacheError.Code.INVALID_LOCATION)
            else -> null
        }
        cached = error == null
        main.post { callback.onAdLoaded(CacheEvent(), error) }
    }

    /** Takes the cached ad for a show; without one, the show fails. */
    fun take(): Boolean {
        if (!cached) {
            main.post { callback.onAdShown(ShowEvent(), ShowError(ShowError.Code.NO_CACHED_AD)) }
            return false
        }
        cached = false
        return true
    }
}
