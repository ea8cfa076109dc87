/*
 * Builds EventPayload values that join fixed placement context with optional per-event results.
 * Constructor values are set once, while each build call reads the current session id and attaches
 * only the results the caller passes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.LoadResult
import com.weldedor.android.xmediator.core.internal.SessionParamsRepository
import com.weldedor.android.xmediator.core.internal.ShowDetails

internal class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val sessionParamsRepository: SessionParamsRepository
) {

    /**
     * The session id is read on every call rather than cached, so a change in the repository shows
     * up in later payloads; arguments left out stay null.
     */
    fun build(
        loadResult: LoadResult? = null,
        showDetails: ShowDetails? = null,
        httpError: HttpError? = null
    ) = EventPayload(
        sessionId = sessionParamsRepository.getSessionId(),
        placementId = placementId,
        adType = adType,
        appDetails = appDetails,
        loadResult = loadResult,
        showDetails = showDetails,
        httpError = httpError
    )
}
