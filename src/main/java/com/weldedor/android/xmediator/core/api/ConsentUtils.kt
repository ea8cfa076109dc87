/*
 * Static accessors for consent data that forward each call to the ConsentManager taken from
 * DIComponent when the object first initializes. Java callers can reach them as static methods
 * through JvmStatic.
 */
package com.weldedor.android.xmediator.core.api

import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.ConsentManager
import kotlin.jvm.JvmStatic

@Suppress("unused")
object ConsentUtils {

    private val consent: ConsentManager

    init {
        @Suppress("UNUSED_VARIABLE")
        val application = DIComponent.application
        // The manager is fetched once, so every later call reads through this same instance.
        consent = DIComponent.consent()
    }

    @JvmStatic
    fun getAcString(): String? {
        return consent.consentStrings.ac
    }

    @JvmStatic
    fun getTcString(): String? {
        return consent.consentStrings.tc
    }

    @JvmStatic
    fun getUsPrivacyString(): String? {
        return consent.consentStrings.usPrivacy
    }

    @JvmStatic
    fun getGdprApplies(): Int {
        return consent.gdprApplies
    }

    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? {
        return consent.hasAcConsent(vendorId)
    }

    @JvmStatic
    fun hasTcConsent(vendorId: Int): Boolean? {
        return consent.hasTcConsent(vendorId)
    }
}
