/*
 * Turns an init params map into VungleInitParams, returning null for a null map or for an app_id
 * that is missing, not a String, or blank.
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleInitParams(
    val appId: String,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent
) {

    companion object {
        fun createFrom(params: Map<String, Any>?): VungleInitParams? = params?.let { parameters ->
            val appId = parameters["app_id"] as? String
            // Flags must be Strings: "true" in any case gives true, and a Boolean value or any
            // other text gives false.
            val test = (parameters["test"] as? String)?.toBoolean() ?: false
            val verbose = (parameters["verbose"] as? String)?.toBoolean() ?: false
            val consent = Consent.createFrom(parameters)

            if (appId != null && !appId.isBlank()) {
                VungleInitParams(appId, test, verbose, consent)
            } else {
                null
            }
        }
    }
}
