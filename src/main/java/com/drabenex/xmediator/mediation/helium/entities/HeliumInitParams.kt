/*
 * Checks the params map for what Helium needs to start: a non-blank app id and app signature,
 * optional test and verbose flags, and the consent read by Consent.createFrom. Missing either
 * required field gives InvalidConfiguration instead of params.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium

data class HeliumInitParams(
    val appId: String,
    val appSignature: String,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, HeliumInitParams> {
            val appId = params["app_id"] as? String
            val appSignature = params["app_signature"] as? String
            // Flags are true only for a Boolean true or the string "true" in any case; anything
            // else, or no key, is false.
            val test = params["test"]?.toString()?.toBoolean() ?: false
            val verbose = params["verbose"]?.toString()?.toBoolean() ?: false

            // One missing or blank field fails the whole parse, and the error log shows the full
            // params map.
            return if (!appId.isNullOrBlank() && !appSignature.isNullOrBlank()) {
                success(HeliumInitParams(appId, appSignature, test, verbose, Consent.createFrom(params)))
            } else {
                XMediatorLogger.error(Category.helium) { "HeliumInitParams: error on $params" }
                error(AdapterLoadError.InvalidConfiguration)
            }
        }
    }
}
