package com.drabenex.android.xmediator.unityproxy.rewarded

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * The events of one rewarded ad created through [RewardedProxy], as Unity's C# side receives them.
 */
interface UnityRewardedListener {
    fun onLoaded(loadResult: LoadResultDto)

    fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)

    fun onShowed()

    fun onFailedToShow(showError: ShowErrorDto)

    fun onDismissed()

    fun onClicked()

    fun onImpression(impressionData: ImpressionDataDto)

    fun onEarnedReward()
}
