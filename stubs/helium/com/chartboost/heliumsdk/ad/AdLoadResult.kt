// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.ad

import com.chartboost.heliumsdk.domain.ChartboostMediationError

open class AdLoadResult(val loadId: String, val error: ChartboostMediationError?)

class ChartboostMediationFullscreenAdLoadResult(
    val ad: ChartboostMediationFullscreenAd?,
    loadId: String,
    error: ChartboostMediationError?,
) : AdLoadResult(loadId, error)

class ChartboostMediationAdShowResult(val error: ChartboostMediationError?)
