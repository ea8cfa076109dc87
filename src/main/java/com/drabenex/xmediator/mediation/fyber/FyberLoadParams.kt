/*
 * Turns the raw per-load settings map into FyberLoadParams, returned in Either, with an error when
 * the spot id is missing. The adapter uses these values to build its ad request.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class FyberLoadParams(
    val spotId: String,
    val keywords: String?,
    val muteVideo: Boolean?,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, FyberLoadParams> {
            val spotId = params["spot_id"]?.toString()
            val keywords = params["keywords"]?.toString()
            // Stays null when the key is absent, so buildAdRequest skips setMuteVideo; a present
            // value such as "yes" becomes false, not null.
            val muteVideo = params["mute_video"]?.toString()?.toBoolean()
            val consent = Consent.createFrom(params)

            // Null or blank spot ids, such as "", fail as InvalidConfiguration, even when the
            // optional fields parsed fine.
            return if (spotId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(FyberLoadParams(spotId, keywords, muteVideo, consent))
            }
        }
    }
}
