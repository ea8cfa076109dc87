/*
 * Turns load parameters into an Either; only a non-blank unit_id is required, and the optional
 * fields stay null when absent or not Strings.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class MintegralLoadParams(
    val unitId: String,
    val placementId: String?,
    val rewardId: String,
    val bidToken: String?,
    val consent: Consent
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralLoadParams> {
            val unitId = params["unit_id"] as? String
            val placementId = params["placement_id"] as? String
            // The class needs a non-null rewardId, so a missing or non-String value becomes an
            // empty string instead of failing.
            val rewardId = params["reward_id"] as? String ?: ""
            val bidToken = params["bid_token"] as? String
            val consent = Consent.createFrom(params)

            // For example, unit_id "  " is blank and yields InvalidConfiguration, though
            // Consent.createFrom has already run.
            return if (!unitId.isNullOrBlank()) {
                success(MintegralLoadParams(unitId, placementId, rewardId, bidToken, consent))
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
