/*
 * Validates per-load settings from a string map and rejects configurations without a usable
 * placement id.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class FacebookLoadParams(
    val placementId: String,
    val payload: String?,
    val isTest: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, FacebookLoadParams> {
            val placementId = params["placement_id"]
            val payload = params["payload"]
            // Only "true" in any letter case gives true; a missing or other value gives false.
            val isTest = params["test"]?.toBoolean() ?: false

            // Null, empty or whitespace-only placement ids give InvalidConfiguration; payload may
            // stay null.
            return if (placementId.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                FacebookLoadParams(placementId, payload, isTest).success()
            }
        }
    }
}
