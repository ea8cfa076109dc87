/*
 * Builds consent settings from a loose parameter map, reading each flag with a safe cast so that
 * an absent or wrongly typed entry becomes null rather than an error. The factory also stores two
 * values in shared companion fields, and later calls keep a stored value instead of reading it
 * again.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import kotlin.text.toIntOrNull

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {

    companion object {

        internal var isConsentResolverEnabled: Boolean? = null
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // Only the first call sets this, and it never returns to null, because the helper
            // yields false when the key is missing.
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = params.isConsentResolverEnabled()
            }
            // This one stays null when the entry is absent or not a numeric string, so later calls
            // try again; "42" gives 42, while "4x" or the Int 42 gives null.
            if (acVendorId == null) {
                acVendorId = params.getVendorId()
            }

            return Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[KEY_ECONOMIC_AREA]?.toString(),
            )
        }

        private fun Map<String, Any?>.isConsentResolverEnabled() = this[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean ?: false

        private fun Map<String, Any?>.getVendorId() = (this[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()

    }
}

private const val AC_VENDOR_ID_KEY = "ac_vendor_id"
private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
