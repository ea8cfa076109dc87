/*
 * Keeps one auto-loading fullscreen ad per placement id. Each ad is created through the factory
 * and loaded on the first request for its id. Ads can be shown by placement or, with no id, by
 * picking the ready ad with the highest ecpm. Both show paths return NotRequested when nothing was
 * requested and Loading when an ad exists but is not yet ready.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import java.util.concurrent.ConcurrentHashMap

internal class FullscreenAds<T>(private val adFactory: AutoLoadingAdFactory<T>) {

    private val fullscreens = ConcurrentHashMap<String, AutoLoadingFullscreen<T>>()

    fun show(activity: Activity): Either<ShowError, Unit> {
        // An empty map means load was never called, which is reported differently from ads that
        // exist but are still loading.
        if (fullscreens.isEmpty()) return ShowError.NotRequested.error()
        // Example: ready ads with ecpm 1.2 and 0.8 lead to the 1.2 one being shown; if none is
        // ready, maxByOrNull yields null and the result is Loading.
        return fullscreens.values.filter { it.isReady() }
            .maxByOrNull { it.ecpm }
            ?.let {
                it.show(activity)
                Unit.success()
            }
            ?: run {
                ShowError.Loading.error()
            }
    }

    fun isReady(): Boolean {
        if (fullscreens.isEmpty()) return false
        fullscreens.values.forEach {
            if (it.isReady()) {
                return true
            }
        }
        return false
    }

    fun isReady(placementId: String): Boolean {
        return fullscreens[placementId]?.isReady() ?: false
    }

    fun load(placementId: String) {
        // A repeated load for the same id returns here, so it neither creates nor reloads an ad
        // and each placement keeps its one instance.
        if (fullscreens.containsKey(placementId)) {
            return
        }

        val fullscreenAd = adFactory.create(placementId)
        fullscreenAd.load()
        fullscreens[placementId] = fullscreenAd
    }

    fun show(placementId: String, activity: Activity): Either<ShowError, Unit> {
        return fullscreens[placementId]?.let { ad ->
            if (ad.isReady()) {
                ad.show(activity)
                Unit.success()
            } else {
                ShowError.Loading.error()
            }
        } ?: ShowError.NotRequested.error()
    }
}
