package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.HeliumBannerAd

/**
 * A banner the Helium bidder loaded for [placementId], and who served it.
 */
data class BannerParams(
    val placementId: String,
    val ad: HeliumBannerAd,
    val consent: Consent,
    val subNetworkName: String?,
)
