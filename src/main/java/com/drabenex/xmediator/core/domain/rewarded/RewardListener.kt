/*
 * Told by a rewarded adapter when the user earns the reward.
 */
package com.drabenex.xmediator.core.domain.rewarded

internal interface RewardListener {
    fun onEarnReward()
}
