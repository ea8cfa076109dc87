package com.weldedor.android.xmediator.unityproxy.fullscreen

/**
 * The events of the rewarded ads of every placement, with their rewards, as Unity's C# side receives them.
 */
interface UnityRewardedAdsListener : UnityFullScreenListener {
    fun onEarnedReward(placementId: String)
}
