/*
 * Builds per-load consent flags from a mediation parameter map; each flag is null when its key is
 * missing or not a Boolean. The companion also caches two process-wide settings, the
 * consent-resolver switch and the TCF vendor id.
 */
package com.drabenex.xmediator.mediation.fyber

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {

    companion object {
        private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"
        private const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"
        private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
        private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
        private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"

        /**
         * These are shared across all instances. Once set, later createFrom calls never reread
         * them.
         */
        internal var isConsentResolverEnabled: Boolean? = null
        internal var tcfVendorId: Int? = null

        fun createFrom(params: Map<String, Any>): Consent {
            if (isConsentResolverEnabled == null) {
                // This is never null after the first call, because a missing or non-Boolean value
                // becomes false.
                isConsentResolverEnabled = params.isConsentResolverEnabled()
            }
            if (tcfVendorId == null) {
                tcfVendorId = params.getVendorId()
            }

            val hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean

            return Consent(hasUserConsent, doNotSell, isChildDirected)
        }

        /**
         * The vendor id must arrive as a String: "42" gives 42, while an Int value, a non-numeric
         * string or a missing key gives null, so a later call tries again.
         */
        private fun Map<String, Any>.getVendorId(): Int? =
            (this[TCF_VENDOR_ID_KEY] as? String)?.toIntOrNull()

        private fun Map<String, Any>.isConsentResolverEnabled(): Boolean =
            (this[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean) ?: false
    }
}
