/*
 * Remembers the params Unity was last initialized with. Callers ask isInitializedFor first,
 * initialize only on false, and then call wasInitializedWith.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity

internal class SingleInit {
    private var lastInitParams: UnityInitParams? = null

    /**
     * Only gameId is compared. After an init with game A, asking for A gives true, asking for B
     * gives a ReInitialization error, and asking before any init gives false.
     */
    fun isInitializedFor(params: UnityInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams?.takeIf { it.gameId != params.gameId }?.let {
            XMediatorLogger.warning(Category.unity) { "ReInitialization: $params -> $it" }
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: UnityInitParams) {
        lastInitParams = params
    }
}
