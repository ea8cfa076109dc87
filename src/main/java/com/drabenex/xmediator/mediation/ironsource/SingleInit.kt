/*
 * Remembers the parameters of the last recorded IronSource initialization and checks new requests
 * against them by app key.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class SingleInit {
    var lastInitParams: IronSourceInitParams? = null
        private set

    /**
     * An appKey that differs from the stored one gives ReInitialization; otherwise the result is
     * success(true) once any params are recorded, and success(false) before that.
     */
    fun isInitializedFor(params: IronSourceInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams?.run {
            if (appKey != params.appKey) {
                return AdapterLoadError.ReInitialization.error()
            }
        }
        return (lastInitParams != null).success()
    }

    /**
     * Until this is called, isInitializedFor reports false for any params.
     */
    fun wasInitializedWith(params: IronSourceInitParams) {
        lastInitParams = params
    }
}
