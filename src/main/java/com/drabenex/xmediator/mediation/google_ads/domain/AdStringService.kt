package com.drabenex.xmediator.mediation.google_ads.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either

/**
 * Fetches the ad string (a Google ad response made for a bid) that an ad request is to render.
 */
interface AdStringService {
    fun getAdString(url: String, callback: (Either<HttpError, String>) -> Unit)
}
