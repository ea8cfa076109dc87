/*
 * Reads privacy consent flags from an untyped map into a Consent value, and also fills two
 * adapter-wide settings kept in companion state. Entries that are missing or of another type
 * become null instead of failing.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

private const val KEY_HAS_USER_CONSENT: String = "com_drabenex_xmediator_has_user_consent"

private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"

private const val KEY_DO_NOT_SELL: String = "com_drabenex_xmediator_do_not_sell"

private const val KEY_IS_CHILD_DIRECTED: String = "com_weldedor_xmediator_is_child_directed"

private const val KEY_ECONOMIC_AREA: String = "com_drabenex_xmediator_economic_area"

private const val AC_VENDOR_ID_KEY = "ac_vendor_id"

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {

        internal var isConsentResolverEnabled: Boolean? = null
        internal var acVendorId: Int? = null

        fun createFrom(params: Map<String, Any>): Consent {
            // The helper never returns null, so the first map to reach this fixes the value and
            // later maps never change it.
            if (isConsentResolverEnabled == null) {
                isConsentResolverEnabled = isConsentResolverEnabled(params)
            }
            // The id is retried on every call until some map parses. For example, "42" sets 42,
            // while "abc" or a non-String value leaves it null.
            if (acVendorId == null) {
                acVendorId = getVendorId(params)
            }

            val hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean
            // Any non-null value is turned into text, whereas the flags above must already be
            // Booleans.
            val economicArea: String? = params[KEY_ECONOMIC_AREA]?.toString()
            return Consent(hasUserConsent, doNotSell, isChildDirected, economicArea)
        }

        private fun getVendorId(params: Map<String, Any>): Int? =
            (params[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()

        private fun isConsentResolverEnabled(params: Map<String, Any>): Boolean =
            (params[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean) ?: false
    }
}
