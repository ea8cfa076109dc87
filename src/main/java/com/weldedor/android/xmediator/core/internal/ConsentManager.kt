/*
 * Holds the app's consent in memory and, once attached, in a private preferences file. It also
 * reads the IAB strings a CMP left in the app's default preferences. Before attach(), save() keeps
 * the value only in memory, because write() has no storage yet. attach() then stores that value,
 * or loads the stored one if none was set. Until attached, the IAB getters return null and -1.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.json.JSONObject

/**
 * The consent the app gave, kept across restarts, and the IAB consent strings a CMP left in the
 * app's default preferences.
 */
internal class ConsentManager {

    /**
     * Each string is null when the CMP left none or before attach().
     */
    class ConsentStrings(val tc: String?, val ac: String?, val usPrivacy: String?)

    private var saved: SharedPreferences? = null
    private var iab: SharedPreferences? = null

    /**
     * Volatile, so readers that do not take the lock still see the value most recently saved.
     */
    @Volatile
    private var current: ConsentInformation? = null

    /** Binds the storage; a value set before keeps priority over the stored one. */
    @Synchronized
    fun attach(context: Context) {
        // Only the first attach() binds storage; later calls are ignored.
        if (saved != null) return
        saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The name matches the one Android gives an app's default shared preferences, where CMPs
        // store the IAB keys.
        iab = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        // A value saved before attach() is written over the store; otherwise the stored value, or
        // null for an empty store, is loaded.
        current?.let { write(it) } ?: run { current = read() }
    }

    fun consentInformation(): ConsentInformation = current ?: ConsentInformation()

    @Synchronized
    fun save(consentInformation: ConsentInformation) {
        // The value is written before it becomes current; before attach() the write does nothing.
        write(consentInformation)
        current = consentInformation
    }

    val consentStrings: ConsentStrings
        get() = ConsentStrings(
            tc = iab?.getString("IABTCF_TCString", null),
            ac = iab?.getString("IABTCF_AddtlConsent", null),
            usPrivacy = iab?.getString("IABUSPrivacy_String", null),
        )

    /** 1 when GDPR applies, 0 when it doesn't, -1 when no CMP said. */
    val gdprApplies: Int
        get() = iab?.getInt("IABTCF_gdprApplies", -1) ?: -1

    /** The vendor's bit in the TCF vendor consents, or null without them. */
    fun hasTcConsent(vendorId: Int): Boolean? =
        iab?.getString("IABTCF_VendorConsents", null)?.getOrNull(vendorId - 1)?.let { it == '1' }

    /** Whether the Google additional consent string ("version~id.id...") lists the vendor. */
    fun hasAcConsent(vendorId: Int): Boolean? {
        // No additional consent string gives null, and a string without '~' gives false.
        val ac = consentStrings.ac ?: return null
        val ids = ac.split('~').getOrNull(1) ?: return false
        // For example, "2~1.35.41" splits to ids 1, 35 and 41, so vendor 35 gives true; pieces
        // that are not numbers never match.
        return ids.split('.').any { it.toIntOrNull() == vendorId }
    }

    /** The consent keys the adapters read from their params. */
    fun networkParams(economicArea: String?): Map<String, Any> {
        val consent = consentInformation()
        return buildMap {
            // Each consent key is added only when its value is set; the resolver toggle is always
            // added.
            consent.hasUserConsent?.let { put("com_drabenex_xmediator_has_user_consent", it) }
            consent.doNotSell?.let { put("com_drabenex_xmediator_do_not_sell", it) }
            consent.isChildDirected?.let { put("com_weldedor_xmediator_is_child_directed", it) }
            economicArea?.let { put("com_drabenex_xmediator_economic_area", it) }
            put("adapter_consent_resolver", XMediatorToggles.isConsentResolverEnabled)
        }
    }

    fun toJson(): JSONObject {
        val consent = consentInformation()
        // All three keys are always present, and any unset value is written as JSON null.
        return JSONObject()
            .put("hasUserConsent", consent.hasUserConsent ?: JSONObject.NULL)
            .put("doNotSell", consent.doNotSell ?: JSONObject.NULL)
            .put("isChildDirected", consent.isChildDirected ?: JSONObject.NULL)
    }

    private fun write(consent: ConsentInformation) {
        // clear() first, so a flag that is now null is removed instead of keeping its old value;
        // commit writes synchronously, and nothing is written before attach().
        saved?.edit()?.apply {
            clear()
            consent.hasUserConsent?.let { putBoolean(HAS_USER_CONSENT, it) }
            consent.doNotSell?.let { putBoolean(DO_NOT_SELL, it) }
            consent.isChildDirected?.let { putBoolean(IS_CHILD_DIRECTED, it) }
            putBoolean(CMP_AUTOMATION, consent.isCMPAutomationEnabled)
            consent.cmpDebugSettings?.cmpDebugGeography?.let { putInt(CMP_DEBUG_GEOGRAPHY, it.value) }
        }?.commit()
    }

    private fun read(): ConsentInformation? {
        val preferences = saved ?: return null
        // An empty store gives null, so consentInformation() falls back to its default.
        if (preferences.all.isEmpty()) return null
        // A missing key gives null, which keeps "not set" distinct from false.
        fun flag(key: String) = if (preferences.contains(key)) preferences.getBoolean(key, false) else null
        return ConsentInformation(
            hasUserConsent = flag(HAS_USER_CONSENT),
            doNotSell = flag(DO_NOT_SELL),
            isChildDirected = flag(IS_CHILD_DIRECTED),
            isCMPAutomationEnabled = preferences.getBoolean(CMP_AUTOMATION, false),
            cmpDebugSettings = if (preferences.contains(CMP_DEBUG_GEOGRAPHY)) {
                // The default 0 is never used because the key was checked first.
                CMPDebugSettings(CMPDebugGeography.from(preferences.getInt(CMP_DEBUG_GEOGRAPHY, 0)))
            } else {
                null
            },
        )
    }

    private companion object {
        const val PREFERENCES = "com.drabenex.xmediator.consent"
        const val HAS_USER_CONSENT = "hasUserConsent"
        const val DO_NOT_SELL = "doNotSell"
        const val IS_CHILD_DIRECTED = "isChildDirected"
        const val CMP_AUTOMATION = "isCMPAutomationEnabled"
        const val CMP_DEBUG_GEOGRAPHY = "cmpDebugGeography"
    }
}
