// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.domain

class ChartboostMediationAdException(val chartboostMediationError: ChartboostMediationError) :
    Exception(chartboostMediationError.message)
