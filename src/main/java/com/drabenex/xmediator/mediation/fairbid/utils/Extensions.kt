/*
 * Unit and size conversions for the FairBid adapter: dp to pixels, and core banner sizes to
 * FairBid banner sizes.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.content.res.Resources
import android.util.TypedValue
import com.fyber.fairbid.ads.banner.BannerSize

/**
 * Uses the system display metrics and truncates, e.g. 50 dp at density 2.625 is 131.25, returned
 * as 131.
 */
internal fun Int.dpToPx(): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics
    ).toInt()


internal fun com.drabenex.xmediator.core.domain.banner.BannerSize.toFairBidBannerSize(): BannerSize =
    when (this) {
        // Only Mrec maps to MREC; every other core size falls through to SMART.
        com.drabenex.xmediator.core.domain.banner.BannerSize.Mrec -> BannerSize.MREC
        else -> BannerSize.SMART
    }
