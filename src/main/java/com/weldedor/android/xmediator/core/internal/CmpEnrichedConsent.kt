package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.EconomicArea

/**
 * The app's consent with the economic area the mediation server placed the user in.
 */
class CmpEnrichedConsent(
    val consentInformation: ConsentInformation,
    val economicArea: EconomicArea,
)

fun CmpEnrichedConsent.toConsentConfiguration(): ConsentConfiguration = ConsentConfiguration(
    hasUserConsent = consentInformation.hasUserConsent,
    doNotSell = consentInformation.doNotSell,
    economicArea = economicArea,
    isChildDirected = consentInformation.isChildDirected,
)
