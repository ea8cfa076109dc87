package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * What an auto-loading ad needs to hear from the ad it wraps to load the next one.
 */
interface AutoLoadingFullscreenListener {
    fun onLoaded(loadResult: LoadResult)

    fun onFailedToLoad()

    /** The ad was shown and closed, or failed to show: it is used up. */
    fun onDismissed()
}
