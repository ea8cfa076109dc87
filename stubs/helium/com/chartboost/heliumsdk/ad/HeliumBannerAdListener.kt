// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.ad

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException

interface HeliumBannerAdListener {
    fun onAdCached(
        placementName: String,
        loadId: String,
        winningBidInfo: Map<String, String>,
        error: ChartboostMediationAdException?,
    )

    fun onAdClicked(placementName: String)

    fun onAdImpressionRecorded(placementName: String)
}
