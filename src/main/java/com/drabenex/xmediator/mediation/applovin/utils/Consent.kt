/*
 * Looks up a vendor id in adapter params, fetches that vendor's consent from ConsentUtils and, if
 * a value comes back, applies it to AppLovin's privacy settings; the debug log records however far
 * it got.
 */
package com.drabenex.xmediator.mediation.applovin.utils

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.ConsentUtils

private const val ADAPTER_CONSENT_RESOLVER_KEY = "adapter_consent_resolver"
private const val AC_VENDOR_ID_KEY = "ac_vendor_id"

internal object Consent {

    internal fun updateConsentResolver(params: Map<String, Any?>, context: Context) {
        val logMessage = StringBuilder("Setting setHasUserConsent of vendorId:")

        getVendorId(params)?.let { vendorId ->
            logMessage.append(" $vendorId")
            ConsentUtils.hasAcConsent(vendorId)?.let { consentValue ->
                logMessage.append(" with value: $consentValue")
                AppLovinPrivacySettings.setHasUserConsent(consentValue, context)
            }
        }

        XMediatorLogger.debug(Category.appLovin) { logMessage.toString() }
    }

    /**
     * Only a String that parses as an Int counts, so an Integer value or text such as "12a" gives
     * null.
     */
    private fun getVendorId(params: Map<String, Any?>): Int? = (params[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()
    /**
     * A missing or non-Boolean flag reads as false.
     */
    internal fun Map<String, Any?>.isConsentResolverEnabled(): Boolean = (get(ADAPTER_CONSENT_RESOLVER_KEY) as? Boolean) ?: false
}
