/*
 * Pushes a Consent's privacy flags into Pangle's global PAGConfig. updateConsent chooses where the
 * GDPR value comes from: the consent-resolver vendor lookup, or the Consent's own hasUserConsent.
 * It then always applies do-not-sell and child-directed. The Boolean-to-Int converters at the
 * bottom are also used by the builder helpers in ConsentPangleKt.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.Consent
import com.weldedor.android.xmediator.core.api.ConsentUtils

internal object ConsentPangle {

    internal fun updateConsent(consent: Consent) {
        // Compared with == true, so a null flag falls through to the Consent's own hasUserConsent.
        if (Consent.isConsentResolverEnabled == true) {
            updateWithConsentResolver()
        } else {
            updateHasUserConsent(consent.hasUserConsent)
        }
        updateDoNotSell(consent.doNotSell)
        updateIsChildDirected(consent.isChildDirected)
    }

    private fun updateWithConsentResolver() {
        StringBuilder().apply {
            append("Setting setHasUserConsent of vendorId:")
            // When acVendorId is null, no GDPR value is set, but the log line is still written
            // with nothing after the colon.
            Consent.acVendorId?.let { vendorId ->
                append(" $vendorId")
                val hasConsent = ConsentUtils.hasAcConsent(vendorId)
                append(" with value: $hasConsent")
                updateHasUserConsent(hasConsent)
            }
        }.toString().also {
            XMediatorLogger.debug(Category.pangle) { it }
            XMediatorLogger.debug(Category.pangleBidding) { it }
        }
    }

    private fun updateHasUserConsent(hasUserConsent: Boolean?) {
        // A null value leaves Pangle's current GDPR setting untouched instead of sending anything.
        if (hasUserConsent == null) return
        PAGConfig.setGDPRConsent(hasUserConsent.toPangleGDPR())
    }

    private fun updateDoNotSell(doNotSell: Boolean?) {
        if (doNotSell == null) return
        PAGConfig.setDoNotSell(doNotSell.toPangleCCPA())
    }

    private fun updateIsChildDirected(isChildDirected: Boolean?) {
        // Unlike the GDPR and do-not-sell setters, null is not skipped here; it is sent as -1.
        PAGConfig.setChildDirected(isChildDirected.toPangleChildDirected())
    }

    /**
     * Maps true to 1 and false to 0.
     */
    internal fun Boolean.toPangleGDPR(): Int {
        val hasUserConsent = this
        val pangleHasUserConsent =
            if (hasUserConsent) 1
            else 0
        return pangleHasUserConsent
    }

    // -1 tells Pangle the child-directed status is unknown
    internal fun Boolean?.toPangleChildDirected(): Int =
        when (this) {
            true -> 1
            false -> 0
            else -> -1
        }

    internal fun Boolean.toPangleCCPA(): Int {
        val doNotSell = this
        val pangleDoNotSell =
            if (doNotSell) 1
            else 0
        return pangleDoNotSell
    }
}
