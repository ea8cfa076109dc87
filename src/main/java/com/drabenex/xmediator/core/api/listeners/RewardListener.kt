/*
 * Told when the user earns an ad's reward.
 */
package com.drabenex.xmediator.core.api.listeners

interface RewardListener {
    fun onEarnedReward()
}
