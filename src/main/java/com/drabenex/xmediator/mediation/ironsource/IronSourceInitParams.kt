/*
 * Validates the raw adapter configuration map and builds the inputs for initializing the
 * ironSource SDK, returning either these params or an invalid-configuration error.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class IronSourceInitParams(
    val applicationContext: Context,
    val appKey: String,
    val mediationName: String
) {
    companion object {
        fun createFrom(
            applicationContext: Context,
            params: Map<String, String>?
        ): Either<AdapterLoadError, IronSourceInitParams> {
            // A null map yields a null key, which falls into the error branch below, as does a
            // blank value such as "  ".
            val appKey = params?.get("app_key")
            val mediationName = params?.get("mediation_name") ?: "XMediator"
            return if (appKey.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                IronSourceInitParams(applicationContext, appKey, mediationName).success()
            }
        }
    }
}
