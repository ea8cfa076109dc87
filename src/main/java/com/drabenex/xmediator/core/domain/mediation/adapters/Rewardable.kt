/*
 * Adds a settable listener for reward events to an adapter.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.rewarded.RewardListener

internal interface Rewardable {
    var rewardListener: RewardListener?
}
