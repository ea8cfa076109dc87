/*
 * Builds the per-load Chartboost parameters from a string map: the ad location plus a Mediation
 * descriptor. A missing or blank location logs a warning and returns InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal data class ChartboostLoadParams(
    val adLocation: String,
    val mediation: Mediation
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> {
            val adLocation = params["ad_location"]
            // Only a missing key falls back to "XMediator"; a blank name is passed through as
            // given.
            val mediationName = params["mediation_name"] ?: "XMediator"
            return when {
                // The Mediation version strings are fixed here, so only its name depends on
                // params.
                !adLocation.isNullOrBlank() -> success(
                    ChartboostLoadParams(
                        adLocation,
                        Mediation(mediationName, "1.39.0", "9.6.1.0")
                    )
                )
                else -> {
                    XMediatorLogger.warning(Category.chartboost) { "onFailedToCreateLoadParams: with params -> $params " }
                    error(AdapterLoadError.InvalidConfiguration)
                }
            }
        }
    }
}
