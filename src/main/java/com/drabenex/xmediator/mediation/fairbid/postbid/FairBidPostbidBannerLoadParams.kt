/*
 * Builds the banner load parameters from an untyped configuration map, returning an Either so that
 * a missing or non-string placement_id becomes InvalidConfiguration instead of an exception.
 */
package com.drabenex.xmediator.mediation.fairbid.postbid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent

data class FairBidPostbidBannerLoadParams(
    val placementId: String,
    val verbose: Boolean,
    val consent: Consent,
) {
    companion object {
        fun createFrom(
            params: Map<String, Any>
        ): Either<AdapterLoadError, FairBidPostbidBannerLoadParams> {
            val placementId =
                (params["placement_id"] as? String) ?: return error(AdapterLoadError.InvalidConfiguration)
            // A missing key gives the string "null", and toBoolean is true only for "true" in any
            // case, so absent or other values yield false, while Boolean true or "TRUE" yield
            // true.
            val verbose = params["verbose"].toString().toBoolean()
            val consent = Consent.createFrom(params)

            return success(FairBidPostbidBannerLoadParams(placementId, verbose, consent))
        }
    }
}
