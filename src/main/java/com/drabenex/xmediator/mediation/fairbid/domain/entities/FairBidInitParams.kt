/*
 * Validates initialization parameters: a non-blank app id is required, verbose defaults to false,
 * and consent comes from Consent.createFrom.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid

internal data class FairBidInitParams(
    val appId: String,
    val verbose: Boolean,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FairBidInitParams> {
            val appId = params["app_id"] as? String
            val verboseRaw = params["verbose"]
            // Consent is built before the app id check, so even a rejected map can seed the
            // Consent companion cache.
            val consent = Consent.createFrom(params)

            // A missing value stringifies to "null", giving false.
            val verbose = verboseRaw.toString().toBoolean()

            // Blank ids such as "  " are rejected too, and the whole params map is logged.
            return if (appId.isNullOrBlank()) {
                XMediatorLogger.error(Category.fairBid) { "FairBidInitParams: error on $params" }
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                FairBidInitParams(
                    appId = appId,
                    verbose = verbose,
                    consent = consent,
                ).success()
            }
        }
    }
}
