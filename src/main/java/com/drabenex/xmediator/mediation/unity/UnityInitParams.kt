/*
 * Validates the network's init params into UnityInitParams, and returns InvalidConfiguration when
 * there is no usable game id.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity

internal data class UnityInitParams(
    val gameId: String,
    val isTest: Boolean,
    val isVerbose: Boolean,
    val unityFullscreenUniqueRequestIdEnabled: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>?): Either<AdapterLoadError, UnityInitParams> {
            // A null map is read as empty, so it fails on the missing game_id.
            val values = params.orEmpty()
            val gameId = values["game_id"]?.toString()
            // game_id may be of any type, since it is read through toString. Blank text such as "
            // " is rejected, and the original map is logged.
            if (gameId.isNullOrBlank()) {
                XMediatorLogger.error(Category.unity) { "UnityInitParams: error on $params" }
                return error(AdapterLoadError.InvalidConfiguration)
            }
            return success(
                UnityInitParams(
                    gameId = gameId,
                    isTest = values["test"]?.toString().toBoolean(),
                    isVerbose = values["verbose"]?.toString().toBoolean(),
                    unityFullscreenUniqueRequestIdEnabled =
                        values["adapter_unity_fullscreen_unique_request_id"]?.toString().toBoolean(),
                )
            )
        }
    }
}
