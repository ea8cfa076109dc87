package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * The events of the fullscreen ads of every placement, as Unity's C# side receives them.
 */
interface UnityFullScreenListener {
    fun onLoaded(placementId: String, loadResult: LoadResultDto)

    fun onImpression(placementId: String, impressionData: ImpressionDataDto)

    fun onShowed(placementId: String)

    fun onDismissed(placementId: String)

    fun onFailedToShow(placementId: String, showError: ShowErrorDto)

    fun onClicked(placementId: String)
}
