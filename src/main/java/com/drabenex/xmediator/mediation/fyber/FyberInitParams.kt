/*
 * Turns the raw init settings map into FyberInitParams, wrapped in Either so that a missing app id
 * comes back as an InvalidConfiguration value instead of an exception.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class FyberInitParams(
    val appId: String,
    val resetConsent: Boolean,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError.InvalidConfiguration, FyberInitParams> {
            val appId = params["app_id"]?.toString()
            // toBoolean is case-insensitive, so "TRUE" gives true, while "yes", any other text or
            // a missing key gives false.
            val resetConsent = params["reset_consent"]?.toString()?.toBoolean() ?: false
            val consent = Consent.createFrom(params)
            // Both null and blank ids such as "  " are rejected; the consent parsed above is then
            // discarded.
            return if (appId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(FyberInitParams(appId, resetConsent, consent))
            }
        }
    }
}
