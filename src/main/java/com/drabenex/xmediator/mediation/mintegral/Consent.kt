/*
 * Builds a per-request Consent from a loosely typed parameter map. It also caches two adapter-wide
 * settings, the resolver flag and the TCF vendor ID, in the companion the first time each one
 * resolves to non-null.
 */
package com.drabenex.xmediator.mediation.mintegral

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        internal var isConsentResolverEnabled: Boolean? = null
        internal var tcfVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // The helper falls back to false and so never returns null; the first call fixes the
            // flag, and later maps cannot change it.
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = params.isConsentResolverEnabled()
            }
            // Only a String that parses sets this, e.g. "755" becomes 755, while an Int value or
            // "abc" leaves it null for a later call to fill.
            if (tcfVendorId == null) {
                tcfVendorId = params.getVendorId()
            }

            return Consent(
                hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean,
                doNotSell = params[KEY_DO_NOT_SELL] as? Boolean,
                isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean,
                economicArea = params[KEY_ECONOMIC_AREA]?.toString()
            )
        }

        private fun Map<String, Any?>.getVendorId(): Int? {
            val vendorId = get(TCF_VENDOR_ID_KEY) as? String
            return vendorId?.toIntOrNull()
        }

        private fun Map<String, Any?>.isConsentResolverEnabled() = get(ADAPTER_CONSENT_RESOLVER_KEY) as? Boolean
            ?: false
    }
}
