/*
 * Builds the shareable debug report as pretty-printed JSON with Gson. The companion's from
 * combines app info and network info. The nested classes turn consent data and adapter statuses
 * into small serializable shapes. Private constructors mean instances come only from the from
 * factories. Gson skips null fields by default, so sections that are unknown drop out of the
 * output.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * The JSON keys come from the SerializedName values, not the property names, so renaming a
 * property leaves the output unchanged.
 */
@Suppress("PropertyName")
internal class ShareInfo private constructor(
    @SerializedName(value = "appKey") val appKey: String,
    @SerializedName(value = "appVersion") val appVersion: String,
    @SerializedName(value = "sdkVersion") val sdkVersion: String,
    @SerializedName(value = "xifa") val xifa: String,
    @SerializedName(value = "bundleId") val bundleId: String,
    @SerializedName(value = "idfa") val idfa: String,
    @SerializedName(value = "consentInfomation") val consentInfomation: ConsentShareInfo?,
    @SerializedName(value = "integratedAdapters") val integratedAdapters: List<AdapterShareInfo>?,
    @SerializedName(value = "missingIntegration") val missingIntegration: List<AdapterShareInfo>?,
) {
    class ConsentShareInfo private constructor(
        @SerializedName("hasUserConsent") val hasUserConsent: Boolean?,
        @SerializedName("doNotSell") val doNotSell: Boolean?,
        @SerializedName("isChildDirected") val isChildDirected: Boolean?,
    ) {
        companion object {
            /**
             * Returns null when all three flags are unknown, so the consent key is left out
             * instead of written as an empty object. For example, hasUserConsent=true with the
             * other two null gives {"hasUserConsent": true}.
             */
            fun from(consentInformation: ConsentInformation): ConsentShareInfo? {
                return if (consentInformation.hasUserConsent == null && consentInformation.doNotSell == null && consentInformation.isChildDirected == null) {
                    null
                } else {
                    ConsentShareInfo(
                        hasUserConsent = consentInformation.hasUserConsent,
                        doNotSell = consentInformation.doNotSell,
                        isChildDirected = consentInformation.isChildDirected,
                    )
                }
            }
        }
    }

    /**
     * The version fields default to null, so a missing adapter serializes with only partnerName.
     */
    class AdapterShareInfo private constructor(
        @SerializedName("partnerName") val partnerName: String,
        @SerializedName("adapterVersion") val adapterVersion: String? = null,
        @SerializedName("sdkVersion") val sdkVersion: String? = null,
    ) {
        companion object {
            fun from(adapter: NetworkStatus.MissingAdapter) = adapter.let {
                AdapterShareInfo(
                    partnerName = it.name,
                )
            }

            /**
             * A working adapter also copies its adapter and SDK versions.
             */
            fun from(adapter: NetworkStatus.Successful) = adapter.let {
                AdapterShareInfo(
                    partnerName = it.name,
                    adapterVersion = it.adapterVersion,
                    sdkVersion = it.sdkVersion,
                )
            }
        }
    }

    /**
     * Creates a new Gson on every call; serializeNulls is not enabled, so null fields are omitted.
     */
    fun toJsonString(): String = GsonBuilder()
        .setPrettyPrinting()
        .create()
        .toJson(this)

    companion object {
        fun from(appInfo: AppInfoUI, networkInfo: NetworkInfo): ShareInfo {
            // Destructures a Pair. For SdkNotInitialized or Failed, both lists are null and both
            // adapter keys disappear. A Success with empty lists still writes them as [].
            val (integratedAdapters, missingAdapters) =
                if (networkInfo is NetworkInfo.Success) {
                    networkInfo.successAdapters.map {
                        AdapterShareInfo.from(it)
                    } to networkInfo.missingAdapters.map {
                        AdapterShareInfo.from(it)
                    }
                } else null to null
            // The xIfa and ifa fields from app info are stored under the "xifa" and "idfa" keys.
            return ShareInfo(
                appKey = appInfo.appKey,
                appVersion = appInfo.appVersion,
                sdkVersion = appInfo.sdkVersion,
                xifa = appInfo.xIfa,
                bundleId = appInfo.bundleId,
                idfa = appInfo.ifa,
                consentInfomation = ConsentShareInfo.from(appInfo.consentInformation),
                integratedAdapters = integratedAdapters,
                missingIntegration = missingAdapters,
            )
        }
    }
}
