/*
 * Maps a Consent onto the FairBid UserInfo settings, logs the TC consent state of the companion
 * vendorId, and builds a Consent from the core ConsentConfiguration. toConsent produces the value
 * that configConsent applies, and lastConsent keeps the first Consent it was given.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.fyber.fairbid.user.UserInfo
import com.weldedor.android.xmediator.core.api.ConsentUtils

var lastConsent: Consent? = null

internal fun configConsent(consent: Consent, context: Context) {
    // Only the first call stores its Consent; later calls leave lastConsent unchanged.
    if (lastConsent == null) {
        lastConsent = consent
    }

    // The network handles the consent string itself; a non-null value is only logged
    consent.consentString?.let {
        XMediatorLogger.debug(Category.fairBid) { "Not null consent string handled by network" }
    }
    // Each setting is applied only when it is non-null, so a null field makes no UserInfo call.
    consent.hasUserConsent?.let {
        UserInfo.setGdprConsent(it, context)
    }

    consent.doNotSell?.let {
        UserInfo.setIabUsPrivacyString(if (it) "1-Y-" else "1-N-", context)
    }
    // Reads the shared vendorId on the Consent companion, not a field of the consent argument.
    Consent.vendorId?.let {
        logConsent(it)
    }
}

private fun logConsent(vendorId: Int?) {
    val builder = StringBuilder("Consent status of vendorId:")
    vendorId?.let {
        builder.append(" $it")
        // The value part is appended only when hasTcConsent returns non-null, for example " with
        // value: true"; otherwise the message ends at the id.
        ConsentUtils.hasTcConsent(it)?.let { consent -> builder.append(" with value: $consent") }
    }
    XMediatorLogger.debug(Category.fairBid) { builder.toString() }
}

internal fun ConsentConfiguration.toConsent() : Consent {
    val consent = Consent(
        hasUserConsent = hasUserConsent,
        doNotSell = doNotSell,
        isChildDirected = isChildDirected,
        economicArea = economicArea.value,
        consentString = if (Consent.isConsentResolverEnabled == true) ConsentUtils.getTcString() else null
    )
    return consent
}
