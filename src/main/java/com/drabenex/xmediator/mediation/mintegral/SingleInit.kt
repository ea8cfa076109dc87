package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class SingleInit {
    var lastInitParams: MintegralInitParams? = null
        private set

    /**
     * Determines if Mintegral SDK was already initialized for the given params
     *
     * @returns success containing true or false if SDK is already initialized
     * @returns error AdapterLoadError.ReInitialization if SDK is already initialized with a different app id or app key
     */
    fun isInitializedFor(params: MintegralInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams
            ?.let { lastInitParams ->
                val sameParams = lastInitParams.appId == params.appId && lastInitParams.appKey == params.appKey
                if (!sameParams) {
                    return AdapterLoadError.ReInitialization.error()
                }
            }

        return (lastInitParams != null).success()
    }

    fun wasInitializedWith(params: MintegralInitParams) {
        lastInitParams = params
    }
}
