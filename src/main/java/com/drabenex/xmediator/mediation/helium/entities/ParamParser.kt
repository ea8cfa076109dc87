/*
 * Turns the untyped local-params map into typed Helium load parameters, wrapped in an Either. Both
 * parsers read the same placement, cached-ad, consent and sub-network entries and differ only in
 * the ad type they expect. Either parser fails with InvalidConfiguration when the placement id or
 * the ad is unusable.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.LocalParamsKey.CACHE_AD
import com.drabenex.xmediator.mediation.helium.utils.LocalParamsKey.PLACEMENT_ID
import com.drabenex.xmediator.mediation.helium.utils.LocalParamsKey.SUB_NETWORK_NAME

object ParamParser {

    fun toFullscreenParams(params: Map<String, Any?>): Either<AdapterLoadError, FullscreenParams> {
        // A safe cast gives null both when the key is missing and when the value is not a String,
        // so both cases fail the check below.
        val placementId = params[PLACEMENT_ID] as? String
        // A fullscreen ad stored under this key fails here, because this parser expects a
        // fullscreen ad and the banner parser expects a HeliumBannerAd.
        val ad = params[CACHE_AD] as? ChartboostMediationFullscreenAd
        val consent = Consent.createFrom(params)
        val subNetworkName = params[SUB_NETWORK_NAME] as? String

        // The sub-network name is optional and never checked. A placement id of "" or "  " counts
        // as blank and is rejected.
        return if (!placementId.isNullOrBlank() && ad != null) {
            FullscreenParams(placementId, ad, consent, subNetworkName).success()
        } else {
            // The whole map is logged, so the message shows which entry was missing or had the
            // wrong type.
            XMediatorLogger.error(Category.helium) { "FullscreenParams: error on $params" }
            AdapterLoadError.InvalidConfiguration.error()
        }
    }

    fun toBannerParams(params: Map<String, Any?>): Either<AdapterLoadError, BannerParams> {
        val placementId = params[PLACEMENT_ID] as? String
        val ad = params[CACHE_AD] as? HeliumBannerAd
        val consent = Consent.createFrom(params)
        val subNetworkName = params[SUB_NETWORK_NAME] as? String

        return if (!placementId.isNullOrBlank() && ad != null) {
            BannerParams(placementId, ad, consent, subNetworkName).success()
        } else {
            XMediatorLogger.error(Category.helium) { "BannerParams: error on $params" }
            AdapterLoadError.InvalidConfiguration.error()
        }
    }

}
