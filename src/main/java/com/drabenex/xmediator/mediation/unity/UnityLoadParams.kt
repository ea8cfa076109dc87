/*
 * Validates an instance's params into the Unity placement id, or returns InvalidConfiguration when
 * the id is missing.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity

internal data class UnityLoadParams(val placementId: String) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, UnityLoadParams> {
            // Widening to Any? lets a missing key give null through the safe call. A null, empty
            // or blank id such as " " is then rejected, and the whole map is logged.
            val placementId = (params["placement_id"] as Any?)?.toString()
            if (placementId.isNullOrBlank()) {
                XMediatorLogger.error(Category.unity) { "UnityLoadParams: error on $params" }
                return error(AdapterLoadError.InvalidConfiguration)
            }
            return success(UnityLoadParams(placementId))
        }
    }
}
