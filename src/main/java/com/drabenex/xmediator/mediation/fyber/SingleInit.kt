/*
 * Remembers the init params last recorded, so callers can ask whether the SDK is already
 * initialized for an app id and get an error when a different app id is requested.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class SingleInit {
    private var lastInitParams: FyberInitParams? = null

    fun isInitializedFor(params: FyberInitParams): Either<AdapterLoadError, Boolean> =
        if (lastInitParams == null || lastInitParams?.appId == params.appId) {
            success(InneractiveAdManager.wasInitialized())
        } else {
            error(AdapterLoadError.ReInitialization)
        }

    fun wasInitializedWith(params: FyberInitParams) {
        lastInitParams = params
    }
}
