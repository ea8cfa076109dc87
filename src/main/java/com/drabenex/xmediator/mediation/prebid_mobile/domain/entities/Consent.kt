/*
 * Reads the three privacy flags from the network params map. Each flag is kept only when its value
 * is an actual Boolean, so a missing key, or a string such as "true", gives null.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Consent = Consent(
            hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
            doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
            isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
        )
    }
}
