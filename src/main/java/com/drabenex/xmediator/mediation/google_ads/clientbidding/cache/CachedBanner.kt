/*
 * Pairs a loaded banner AdView with the bidder response it came from.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.AdView

class CachedBanner(val view: AdView, val bidderAdapterResponse: BidderAdapterResponse)
