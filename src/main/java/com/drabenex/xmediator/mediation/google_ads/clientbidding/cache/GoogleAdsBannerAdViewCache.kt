/*
 * Process-wide banner cache of view and response pairs, keyed by placement.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

object GoogleAdsBannerAdViewCache : GoogleAdsCache<CachedBanner> by DefaultGoogleAdsCache()
