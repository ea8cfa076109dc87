// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.ad

import com.chartboost.heliumsdk.domain.Keywords

class ChartboostMediationAdLoadRequest(val placementName: String, keywords: Keywords)
