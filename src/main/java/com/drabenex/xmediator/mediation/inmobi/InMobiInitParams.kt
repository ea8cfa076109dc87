/*
 * Builds the InMobi init parameters from a string map. It yields InvalidConfiguration unless the
 * map exists and its "account_id" entry is non-blank.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiInitParams(
    val sdkKey: String,
) {
    companion object {
        fun createFrom(
            params: Map<String, String>?,
        ): Either<AdapterLoadError, InMobiInitParams> {
            // A null map skips the let block and falls to the elvis branch, which gives the same
            // InvalidConfiguration error.
            return params?.let {
                val sdkKey = it["account_id"]
                // This return leaves createFrom directly. A missing, empty or whitespace-only key
                // such as " " becomes InvalidConfiguration.
                return if (sdkKey.isNullOrBlank()) {
                    error(AdapterLoadError.InvalidConfiguration)
                } else {
                    success(InMobiInitParams(sdkKey))
                }
            } ?: error(
                AdapterLoadError.InvalidConfiguration
            )
        }
    }
}
