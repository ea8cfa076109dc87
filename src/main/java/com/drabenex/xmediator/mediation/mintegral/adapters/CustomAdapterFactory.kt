/*
 * Picks the full-screen adapter for a load from two inputs: whether the ad is rewarded, and
 * whether the load params carry a non-blank bid token. Each of the four combinations maps to one
 * adapter class.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.InterstitialBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.RewardedBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

internal class CustomAdapterFactory {
    fun create(
        loadParams: MintegralLoadParams,
        isRewarded: Boolean
    ): FullScreenCustomAdapter {
        val bidToken = loadParams.bidToken

        // A null, empty or whitespace-only bid token selects a mediation adapter. Any other token
        // selects the bidder adapter of the same format.
        if (isRewarded && bidToken.isNullOrBlank()) {
            return RewardedMediationCustomAdapter()
        }

        if (!isRewarded && bidToken.isNullOrBlank()) {
            return InterstitialMediationCustomAdapter()
        }

        if (isRewarded && !bidToken.isNullOrBlank()) {
            return RewardedBidderCustomAdapter()
        }

        if (!isRewarded && !bidToken.isNullOrBlank()) {
            return InterstitialBidderCustomAdapter()
        }

        // The four checks above cover every combination of the two conditions, so this line is
        // never reached.
        error("Unreachable code")
    }
}
