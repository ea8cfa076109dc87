/*
 * Turns the string map given to the Chartboost adapter at initialization into a typed app id, app
 * signature and verbose flag, or into an InvalidConfiguration error. A null map and a map that
 * lacks either required key are both logged at error level and fail in the same way.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
    val verbose: Boolean
) {
    companion object {
        /**
         * Succeeds only when "app_id" and "app_signature" are both present and not blank, so
         * {"app_id":"a","app_signature":" "} fails.
         */
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, ChartboostInitParams> =
            params?.let {
                val appId = params["app_id"]
                val appSignature = params["app_signature"]
                // A missing flag defaults to false, and toBoolean accepts only "true" in any case,
                // so "1" also gives false.
                val verbose = params["verbose"]?.toBoolean() ?: false

                if (!appId.isNullOrBlank() && !appSignature.isNullOrBlank()) success(
                    ChartboostInitParams(appId, appSignature, verbose)
                ) else {
                    XMediatorLogger.error(Category.chartboost) { "onFailedToCreateInitParams: with params -> $params" }
                    error(AdapterLoadError.InvalidConfiguration)
                }
            } ?: run {
                XMediatorLogger.error(Category.chartboost) { "onFailedToCreateInitParams: with params -> $params" }
                error(AdapterLoadError.InvalidConfiguration)
            }
    }
}
