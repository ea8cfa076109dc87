package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException

/**
 * What the Helium SDK answered to a banner load: the winning bid's info, the load id and its error, if any.
 */
internal data class HeliumBannerResult(
    val winningBidInfo: Map<String, String>,
    val loadId: String?,
    val error: ChartboostMediationAdException?,
)
