package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The consent the app gave the SDK.
 */
internal fun interface ConsentRepository {
    fun getConsentInformation(): ConsentInformation
}

/**
 * The consent a CMP left for the IAB frameworks.
 */
internal interface ConsentResolver {
    /** 1 when GDPR applies, 0 when it doesn't, -1 when unknown. */
    fun getApplies(): Int

    fun getTcString(): String?

    fun getAcString(): String?

    fun getUsPrivacyString(): String?
}

/**
 * Both, as the [ConsentManager] holds them.
 */
internal class ConsentManagerSources(private val consentManager: ConsentManager) : ConsentRepository, ConsentResolver {
    override fun getConsentInformation(): ConsentInformation = consentManager.consentInformation()

    override fun getApplies(): Int = consentManager.gdprApplies

    override fun getTcString(): String? = consentManager.consentStrings.tc

    override fun getAcString(): String? = consentManager.consentStrings.ac

    override fun getUsPrivacyString(): String? = consentManager.consentStrings.usPrivacy
}
