/*
 * Process-wide interstitial cache holding bidder responses keyed by placement, backed by
 * DefaultGoogleAdsCache.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

object GoogleAdsInterstitialAdCache : GoogleAdsCache<BidderAdapterResponse> by DefaultGoogleAdsCache()
