/*
 * Binds the shared bidding flow to FairBid rewarded ads. Availability, impression data and
 * requests go to the SDK's Rewarded API, and listener bookkeeping goes to RewardedManager.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.fairbid.adapter.RewardedManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.AdManagerContract
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded

internal class FairBidRewardedBidderAdapter(
    bidderConfiguration: BidderConfiguration
) : FairBidBidderAdapter(bidderConfiguration) {

    /**
     * Prefix for this adapter's log lines.
     */
    override val tag: String = "RewardedBidding"
    /**
     * Every instance refers to the same RewardedManager, so listener registrations from all
     * rewarded bidders are kept in one place.
     */
    override val adManager: AdManagerContract = RewardedManager

    override fun getImpressionData(placementId: String): ImpressionData = Rewarded.getImpressionData(placementId)

    override fun isAvailable(placementId: String): Boolean = Rewarded.isAvailable(placementId)

    override fun doRequest(placementId: String) = Rewarded.request(placementId)
}
