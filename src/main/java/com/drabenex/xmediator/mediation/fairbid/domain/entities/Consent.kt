/*
 * Builds a consent snapshot from an adapter parameter map. Two settings, the resolver flag and the
 * TCF vendor id, are cached in companion state on the first call and kept for later calls, while
 * the other fields are read fresh each time. When the resolver is on, the explicit consent flag is
 * dropped and the TC string is fetched instead.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.weldedor.android.xmediator.core.api.ConsentUtils

private const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"
private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
    val consentString: String?,
) {
    companion object {
        /**
         * createFrom fills this only while it is null, so the first parameter map decides it.
         */
        internal var isConsentResolverEnabled: Boolean? = null

        internal var vendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = params.isConsentResolverEnabled()
            }

            if (vendorId == null) {
                vendorId = params.getVendorId()
            }

            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean
            // Any non-null value is stringified, so a number 1 becomes "1".
            val economicArea = params[KEY_ECONOMIC_AREA]?.toString()

            val resolvedHasUserConsent: Boolean?
            val consentString: String?

            // With the consent resolver enabled, consent comes from the TCF string instead of the explicit flag
            if (params.isConsentResolverEnabled()) {
                resolvedHasUserConsent = null
                consentString = ConsentUtils.getTcString()
            } else {
                resolvedHasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
                consentString = null
            }

            return Consent(
                hasUserConsent = resolvedHasUserConsent,
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicArea,
                consentString = consentString,
            )
        }

        /**
         * Only a String value parses: "755" gives 755, while an Int or "abc" gives null.
         */
        private fun Map<String, Any?>.getVendorId(): Int? =
            (this[TCF_VENDOR_ID_KEY] as? String)?.toIntOrNull()

        private fun Map<String, Any?>.isConsentResolverEnabled(): Boolean =
            this[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean ?: false
    }
}
