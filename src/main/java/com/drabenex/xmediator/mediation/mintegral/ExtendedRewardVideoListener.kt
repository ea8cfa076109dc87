/*
 * Adds a load-failure callback carrying an error name to RewardVideoListener.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.mbridge.msdk.out.RewardVideoListener

interface ExtendedRewardVideoListener : RewardVideoListener {
    fun onLoadFailed(errorName: String)
}
