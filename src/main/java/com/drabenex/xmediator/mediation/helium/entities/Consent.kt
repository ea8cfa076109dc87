/*
 * Helium consent flags read from the params map. Each field is taken only if its value has the
 * expected type, so a missing key, or the string "true" where a Boolean is expected, reads as
 * null.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.consent.EconomicArea

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: EconomicArea?,
) {
    companion object {
        private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
        private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
        private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
        private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

        /**
         * economicArea wraps any String value in an EconomicArea; the three flags must be real
         * Booleans.
         */
        fun createFrom(params: Map<String, Any?>): Consent = Consent(
            hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
            doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
            isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
            economicArea = (params[KEY_ECONOMIC_AREA] as? String)?.let { EconomicArea(it) },
        )
    }
}
