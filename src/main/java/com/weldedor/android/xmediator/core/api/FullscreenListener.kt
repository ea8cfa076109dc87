/*
 * Callback contract for fullscreen ad events, each keyed by placement id.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

interface FullscreenListener {
    fun onLoaded(
        placementId: String,
        loadResult: LoadResult
    ) = Unit

    fun onImpression(
        placementId: String,
        impressionData: ImpressionData
    ) = Unit

    /**
     * Implementers must handle onShowed, onDismissed and onFailedToShow, because the other
     * callbacks default to doing nothing.
     */
    fun onShowed(placementId: String)

    fun onDismissed(placementId: String)

    fun onFailedToShow(
        placementId: String,
        showError: ShowError
    )

    fun onClicked(placementId: String) = Unit
}
