/*
 * Binds the shared bidding flow to FairBid interstitials. Availability, impression data and
 * requests go to the SDK's Interstitial API, and listener bookkeeping goes to InterstitialManager.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.bidder

import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.AdManagerContract
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial

internal class FairBidInterstitialBidderAdapter(
    bidderConfiguration: BidderConfiguration,
) :
    FairBidBidderAdapter(bidderConfiguration) {

    /**
     * Prefix for this adapter's log lines.
     */
    override val tag: String = "InterstitialBidding"
    /**
     * Every instance refers to the same InterstitialManager, so listener registrations from all
     * interstitial bidders are kept in one place.
     */
    override val adManager: AdManagerContract = InterstitialManager

    override fun getImpressionData(placementId: String): ImpressionData = Interstitial.getImpressionData(placementId)

    override fun isAvailable(placementId: String): Boolean = Interstitial.isAvailable(placementId)

    override fun doRequest(placementId: String) = Interstitial.request(placementId)
}
