/*
 * Builds the Prebid Mobile init settings from the network params map, with the consent flags read
 * by Consent.createFrom.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

import org.prebid.mobile.PrebidMobile

/**
 * The network's init params; those that are missing keep the SDK's settings.
 */
internal data class PbmInitParams(
    val bannerTimeout: Int,
    val debug: Boolean,
    val consent: Consent,
    val isFixBannerTimeoutDisabled: Boolean,
) {
    companion object {
        /**
         * banner_timeout of 3000 or "3000" gives 3000, while "3s" keeps the current
         * PrebidMobile.bannerTimeout. The two flags are true only for the text "true", in any
         * case.
         */
        fun createFrom(params: Map<String, Any?>): PbmInitParams = PbmInitParams(
            bannerTimeout = params["banner_timeout"]?.toString()?.toIntOrNull() ?: PrebidMobile.bannerTimeout,
            debug = params["debug"]?.toString().toBoolean(),
            consent = Consent.createFrom(params),
            isFixBannerTimeoutDisabled = params["fix_banner_timeout_disabled"]?.toString().toBoolean(),
        )
    }
}
