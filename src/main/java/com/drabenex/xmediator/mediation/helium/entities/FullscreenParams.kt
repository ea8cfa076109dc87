package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd

/**
 * A fullscreen ad the Helium bidder loaded for [placementId], and who served it.
 */
data class FullscreenParams(
    val placementId: String,
    val ad: ChartboostMediationFullscreenAd,
    val consent: Consent,
    val subNetworkName: String?,
)
