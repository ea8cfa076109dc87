/*
 * Parses network init settings from a string map and always returns success.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class FacebookInitParams(
    val placementIds: Set<String>,
    val mediationName: String,
) {
    companion object {
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, FacebookInitParams> = FacebookInitParams(
            placementIds = params?.get("placement_ids")?.trim()?.split("\\s*,\\s*".toRegex())?.toSet() ?: emptySet(),
            mediationName = params?.get("mediation_name") ?: "XMediator",
        ).success()
    }
}
