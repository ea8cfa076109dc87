package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinAd
import java.util.Queue

/**
 * ## PreloadedAd
 *
 * A data class representing a preloaded ad.
 *
 * @property inUse Indicates whether the ad is currently being used.
 * @property queue The queue of preloaded ads.
 */
internal data class PreloadedAd(
    var inUse: Boolean,
    val queue: Queue<AppLovinAd>
)
