/*
 * Remembers the parameters of the last finished setup, so callers check isInitializedFor before
 * initializing and call wasInitializedWith afterwards.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams

internal class SingleInit {
    private var lastInitParams: ChartboostInitParams? = null

    fun isInitializedFor(params: ChartboostInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams?.let { old ->
            if (old.appId != params.appId || old.appSignature != params.appSignature) {
                // A differing app id or signature gives an error instead of false; other fields of
                // the params are not compared.
                return error(AdapterLoadError.ReInitialization)
            }
        }
        return success(lastInitParams != null)

    }

    fun wasInitializedWith(params: ChartboostInitParams) {
        lastInitParams = params
    }
}
