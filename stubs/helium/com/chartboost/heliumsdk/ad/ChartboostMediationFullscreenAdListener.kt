// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.ad

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException

interface ChartboostMediationFullscreenAdListener {
    fun onAdClicked(ad: ChartboostMediationFullscreenAd)

    fun onAdClosed(ad: ChartboostMediationFullscreenAd, error: ChartboostMediationAdException?)

    fun onAdExpired(ad: ChartboostMediationFullscreenAd)

    fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd)

    fun onAdRewarded(ad: ChartboostMediationFullscreenAd)
}

interface ChartboostMediationFullscreenAdLoadListener {
    fun onAdLoaded(result: ChartboostMediationFullscreenAdLoadResult)
}

interface ChartboostMediationFullscreenAdShowListener {
    fun onAdShown(result: ChartboostMediationAdShowResult)
}
