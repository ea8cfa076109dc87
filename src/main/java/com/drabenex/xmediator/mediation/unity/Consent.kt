/*
 * Reads the privacy flags from the network params on each call. Along the way it fixes two
 * adapter-wide settings in companion state, which later calls keep.
 */
package com.drabenex.xmediator.mediation.unity

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val AC_VENDOR_ID_KEY = "ac_vendor_id"
private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {

    companion object {

        // Resolved once from the first params map seen and kept for later calls
        internal var isConsentResolverEnabled: Boolean? = null
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>?): Consent {
            val values = params.orEmpty()
            // A missing or non-Boolean value still counts as resolved: it fixes the flag to false
            // for every later call.
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = (values[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean) ?: false
            }
            // The vendor id is kept only when it arrives as a numeric String. A missing, Int-typed
            // or non-numeric value leaves it null, so a later map can still set it; for example
            // "42" then gives 42.
            if (acVendorId == null) {
                acVendorId = (values[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()
            }
            return Consent(
                hasUserConsent = values[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = values[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = values[KEY_IS_CHILD_DIRECTED] as? Boolean,
            )
        }
    }
}
