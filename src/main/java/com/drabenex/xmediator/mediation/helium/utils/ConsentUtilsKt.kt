/*
 * Pushes adapter consent flags into HeliumSdk and converts the core consent configuration into the
 * adapter's Consent.
 */
@file:JvmName("ConsentUtilsKt")

package com.drabenex.xmediator.mediation.helium.utils

import com.chartboost.heliumsdk.HeliumSdk
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.helium.entities.Consent

/**
 * A null flag leaves the matching SDK setting unchanged.
 */
internal fun configConsent(consent: Consent) {
    consent.hasUserConsent?.let {
        HeliumSdk.setUserHasGivenConsent(it)
    }
    consent.doNotSell?.let {
        // The flag is inverted, so doNotSell = true sets CCPA consent to false.
        HeliumSdk.setCCPAConsent(!it)
    }
    consent.isChildDirected?.let {
        HeliumSdk.setSubjectToCoppa(it)
    }
}

/**
 * economicArea is carried over, but configConsent never sends it to the SDK.
 */
internal fun ConsentConfiguration.toConsent() =
    Consent(hasUserConsent, doNotSell, isChildDirected, economicArea)
