/*
 * Turns the "placement_id" entry of a string map into a Long placement id. It yields
 * InvalidConfiguration when that entry cannot be parsed.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiLoadParams(
    val placementId: Long,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, InMobiLoadParams> {
            // toLongOrNull gives null for text that is absent, blank or non-numeric, such as
            // "12a", and for values beyond the Long range, so all of these reach the error branch.
            val placementId: Long? = params["placement_id"]?.toLongOrNull()

            return if (placementId == null) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(InMobiLoadParams(placementId))
            }
        }
    }
}
