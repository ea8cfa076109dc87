// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.privacy.model

/** A privacy standard and the value the user chose for it. */
abstract class DataUseConsent(val privacyStandard: String, private val consent: Any)

class GDPR(consent: GDPR_CONSENT) : DataUseConsent("gdpr", consent) {
    @Suppress("ClassName")
    enum class GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }
}

class CCPA(consent: CCPA_CONSENT) : DataUseConsent("us_privacy", consent) {
    @Suppress("ClassName")
    enum class CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }
}

class COPPA(isChildDirected: Boolean) : DataUseConsent("coppa", isChildDirected)
