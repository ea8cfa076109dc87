package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner

/**
 * Pauses the banner's timers while its view is off screen and resumes them when it is back.
 */
internal class BannerLifecycleHandler {
    suspend fun observe(banner: Banner) {
        var shownBefore = false
        banner.getViewable()?.beingShownFlow?.collect { visibility ->
            if (visibility == ViewVisibility.Shown) {
                banner.resume()
                shownBefore = true
            } else if (shownBefore) {
                banner.pause()
            }
        }
    }
}
