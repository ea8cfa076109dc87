/*
 * Checks the adapter's init parameters and returns either the parsed values or an
 * invalid-configuration error, logging the whole map on failure.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal data class PangleInitParams(
    val appId: String,
    val debug: Boolean,
    val consent: Consent,
) {

    companion object {

        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, PangleInitParams> {
            val appId = params["app_id"] as? String
            // A missing entry stringifies to "null", so debug is true only for Boolean true or a
            // string matching "true" in any case.
            val debug = params["test"].toString().toBoolean()
            // Consent is parsed before the check, so its shared fields are recorded even when this
            // returns an error.
            val consent = Consent.createFrom(params)
            return if (appId.isNullOrBlank()) {
                XMediatorLogger.error(Category.pangle) { "PangleInitParams: error on $params" }
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                PangleInitParams(appId, debug, consent).success()
            }
        }
    }

}
