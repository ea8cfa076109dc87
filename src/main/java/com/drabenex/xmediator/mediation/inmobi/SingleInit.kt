/*
 * Remembers the params of the last successful InMobi init so later checks can report whether init
 * has happened. Those checks also reject a request that carries a different SDK key.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {
    private var lastInitParams: InMobiInitParams? = null

    fun isInitializedFor(params: InMobiInitParams): Either<AdapterLoadError, Boolean> {
        val lastParams = lastInitParams
        // A recorded key that differs from the asked one is an error: stored "a" against asked "b"
        // gives ReInitialization. Otherwise the result is true when a record exists and false when
        // none does.
        return if (lastParams != null && lastParams.sdkKey != params.sdkKey) {
            error(AdapterLoadError.ReInitialization)
        } else {
            success(lastInitParams != null)
        }
    }

    /**
     * Overwrites any earlier record without comparing keys.
     */
    fun wasInitializedWith(params: InMobiInitParams) {
        lastInitParams = params
    }
}
