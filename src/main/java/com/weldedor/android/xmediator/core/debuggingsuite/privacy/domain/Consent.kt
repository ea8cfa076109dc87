package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The consent as the SDK holds it: GDPR applicability and the IAB strings a CMP left, with the app's consent.
 */
internal class Consent(
    val gdprApplies: Int?,
    val tcString: String?,
    val acString: String?,
    val usPrivacyString: String?,
    val consentInformation: ConsentInformation,
) {
    companion object {
        fun notAvailable(): Consent = Consent(null, null, null, null, ConsentInformation())
    }
}
