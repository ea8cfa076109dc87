/*
 * Process-wide rewarded cache of bidder responses per placement, backed by DefaultGoogleAdsCache.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

object GoogleAdsRewardedAdCache : GoogleAdsCache<BidderAdapterResponse> by DefaultGoogleAdsCache()
