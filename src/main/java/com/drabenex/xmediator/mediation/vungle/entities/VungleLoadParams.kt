/*
 * Turns a load params map into VungleLoadParams, returning null when placement_id is missing, not
 * a String, or blank; ad_markup stays optional.
 */
package com.drabenex.xmediator.mediation.vungle.entities

internal class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent,
    val useApplicationContextForBanner: Boolean,
    val useApplicationContextForFullscreen: Boolean
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): VungleLoadParams? {
            val placementId = params["placement_id"] as? String
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            val adMarkup = (params["ad_markup"] as? String)
            // This runs before the placement check, so the shared Consent cache is filled even
            // when null is returned.
            val consent = Consent.createFrom(params)
            // Unlike test and verbose, any value type is accepted through toString, so Boolean
            // true or "TRUE" both give true, and a missing key gives false.
            val useApplicationContextForBanner =
                params["adapter_vungle_use_application_context_for_banner"]?.toString().toBoolean()
            val useApplicationContextForFullscreen =
                params["adapter_vungle_use_application_context_for_fullscreen"]?.toString().toBoolean()

            return if (placementId != null && !placementId.isBlank()) {
                VungleLoadParams(
                    placementId,
                    adMarkup,
                    test,
                    verbose,
                    consent,
                    useApplicationContextForBanner,
                    useApplicationContextForFullscreen
                )
            } else {
                null
            }
        }
    }
}
