/*
 * Builds a Consent from a mediation params map by reading three optional Boolean flags; each flag
 * is null when its key is missing or its value is not a Boolean. The same call also caches two
 * values in companion state shared by every caller: whether the consent resolver is enabled, and
 * the vendor id. Each cached value is written only while it is still null.
 */
package com.drabenex.xmediator.mediation.vungle.entities

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val AC_VENDOR_ID_KEY = "ac_vendor_id"
private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {

    companion object {

        // Resolved once from the first params map seen and kept for later calls
        internal var isConsentResolverEnabled: Boolean? = null
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = isConsentResolverEnabled(params)
            }
            // A missing or non-numeric ac_vendor_id leaves this null, so the lookup is retried on
            // each later call until one map yields a parsable id.
            if (acVendorId == null) {
                acVendorId = getVendorId(params)
            }
            return Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
            )
        }

        /**
         * The id must arrive as a String: "42" gives 42, while an Int value or "4x" gives null.
         */
        private fun getVendorId(params: Map<String, Any?>) = (params[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()
        private fun isConsentResolverEnabled(params: Map<String, Any?>) =
            (params[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean) ?: false

    }

}
