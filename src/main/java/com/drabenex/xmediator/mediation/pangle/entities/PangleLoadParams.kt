/*
 * Checks the per-load parameters and returns either a placement id with its consent or an
 * invalid-configuration error.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal data class PangleLoadParams(val placementId: String, val consent: Consent) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, PangleLoadParams> {
            val placementId = params["placement_id"] as? String
            // Consent is parsed before validation, so its shared fields are set even when the
            // placement id is rejected.
            val consent = Consent.createFrom(params)
            // A non-string, empty or whitespace-only id fails here.
            return if (placementId.isNullOrBlank()) {
                XMediatorLogger.error(Category.pangle) { "PangleLoadParams: error on $params" }
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                PangleLoadParams(placementId, consent).success()
            }
        }
    }
}
