/*
 * Reads consent values from a mediation params map into an immutable Consent, using safe casts so
 * that a missing or wrongly typed entry becomes null. The companion also records the consent
 * resolver flag and the TCF vendor id in process-wide fields. These fields are filled only while
 * they are still null, and every later call shares them.
 */
package com.drabenex.xmediator.mediation.startio

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
private const val KEY_IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"
private const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"

data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?
) {
    companion object {
        /**
         * Builds the consent from the mediation params. The consent resolver flag and the TCF vendor id
         * are taken from the first params that are seen and kept for later calls.
         */
        fun createFrom(params: Map<String, *>): Consent {
            // Only a null check guards this, so the first value stays for good. If the first
            // params lack the key, false is stored, and a later map carrying true cannot change
            // it.
            if (isConsentResolverEnabled == null)
                isConsentResolverEnabled = isConsentResolverEnabled(params)

            // tcfVendorId stays null while parsing fails, so a later map with a parsable id can
            // still fill it.
            if (tcfVendorId == null)
                tcfVendorId = getVendorId(params)

            val hasUserConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
            val doNotSell = params[KEY_DO_NOT_SELL] as? Boolean
            val isChildDirected = params[KEY_IS_CHILD_DIRECTED] as? Boolean
            // This field uses toString, so any non-null value is accepted, unlike the Boolean
            // fields, which need a real Boolean.
            val economicArea: String? = params[KEY_ECONOMIC_AREA]?.toString()

            return Consent(hasUserConsent, doNotSell, isChildDirected, economicArea)
        }

        private fun getVendorId(params: Map<String, Any?>): Int? {
            // Only a String entry is parsed: "123" gives 123, while an Int entry or "abc" gives
            // null.
            return (params[TCF_VENDOR_ID_KEY] as? String)?.toIntOrNull()
        }

        private fun isConsentResolverEnabled(params: Map<String, Any?>): Boolean {
            return (params[ADAPTER_CONSENT_RESOLVER_KEY] as? Boolean) ?: false
        }

        internal var isConsentResolverEnabled: Boolean? = null
        internal var tcfVendorId: Int? = null
    }
}
