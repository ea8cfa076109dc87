/*
 * Turns init parameters into an Either: app_id and app_key must both be non-blank Strings, or
 * InvalidConfiguration is returned.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class MintegralInitParams(val appId: String, val appKey: String, val consent: Consent) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralInitParams> {
            // A non-String value such as a number casts to null and fails validation.
            val appId = params["app_id"] as? String
            val appKey = params["app_key"] as? String
            // Runs before validation, so even a rejected map can set Consent's cached resolver
            // flag and vendor ID.
            val consent = Consent.createFrom(params)

            return if (!appId.isNullOrBlank() && !appKey.isNullOrBlank()) {
                success(MintegralInitParams(appId, appKey, consent))
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
