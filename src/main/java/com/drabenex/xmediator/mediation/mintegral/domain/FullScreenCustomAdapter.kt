package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

/**
 * One way of loading and showing a Mintegral fullscreen ad (from the waterfall or from a bid).
 */
internal interface FullScreenCustomAdapter {
    fun setLoadListener(loadListener: LoadableListener?)

    fun setShowListener(showListener: AdapterShowListener?)

    fun setRewardedListener(rewardListener: RewardListener?) = Unit

    fun load(activity: Activity, loadParams: MintegralLoadParams)

    fun show()

    fun isReady(): Boolean

    fun destroy()
}
