// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.domain

enum class ChartboostMediationError(
    val code: String,
    val message: String,
    val cause: String,
    val resolution: String,
) {
    CM_INITIALIZATION_FAILURE_INVALID_CREDENTIALS(
        "CM_107",
        "Invalid app id or app signature.",
        "The credentials are not hexadecimal strings.",
        "Use the app id and signature of the Chartboost dashboard.",
    ),
    CM_LOAD_FAILURE_CHARTBOOST_MEDIATION_NOT_INITIALIZED(
        "CM_200",
        "Chartboost Mediation is not initialized.",
        "A load was requested before HeliumSdk.start completed.",
        "Start the SDK and wait for didInitialize before loading.",
    ),
    CM_LOAD_FAILURE_INVALID_PLACEMENT(
        "CM_212",
        "Invalid placement.",
        "The placement name is blank or has blanks in it.",
        "Use a placement name of the Chartboost dashboard.",
    ),
    CM_SHOW_FAILURE_AD_NOT_FOUND(
        "CM_400",
        "No ad to show.",
        "The ad was already shown or invalidated.",
        "Load a new ad.",
    ),
}
