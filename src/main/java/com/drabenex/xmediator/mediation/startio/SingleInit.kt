/*
 * Remembers the params of the last initialisation so that callers can decide whether to initialise
 * again. Callers ask isInitializedFor first, and they must call wasInitializedWith after an init
 * succeeds, or every check returns false.
 */
package com.drabenex.xmediator.mediation.startio

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.startio.utils.startio

class SingleInit {
    private var lastInitParams: StartioParams? = null
    fun isInitializedFor(params: StartioParams): Either<AdapterLoadError, Boolean> {
        // A different appId is reported as an error, not as false. The same appId with a different
        // tag or minCpm still counts as initialized.
        lastInitParams?.takeIf { it.appId != params.appId }?.let {
            XMediatorLogger.warning(Category.startio) { "ReInitialization: $params -> $it" }
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastInitParams != null)
    }

    fun wasInitializedWith(params: StartioParams) {
        lastInitParams = params
    }
}
