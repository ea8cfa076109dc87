/*
 * Validates banner load parameters into an Either: the placement id and the container view are
 * required, verbose is optional, and consent is built from the same map.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FairBidBannerLoadParams(
    val placementId: String,
    val verbose: Boolean,
    val consent: Consent,
    val viewGroup: ViewGroup,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FairBidBannerLoadParams> {
            // A missing or non-String id returns InvalidConfiguration before consent is built, so
            // the Consent companion cache is left untouched.
            val placementId = params["placement_id"] as? String
                ?: return AdapterLoadError.InvalidConfiguration.error()
            val viewGroup  = params["view_group"] as? ViewGroup
                ?: return AdapterLoadError.InvalidConfiguration.error()
            val verboseRaw = params["verbose"]
            val consent = Consent.createFrom(params)
            // A null value becomes "null" and so false, while "TRUE" gives true because toBoolean
            // ignores case.
            val verbose = verboseRaw.toString().toBoolean()
            return FairBidBannerLoadParams(
                placementId  = placementId,
                verbose      = verbose,
                consent      = consent,
                viewGroup = viewGroup,
            ).success()
        }
    }
}
