package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.LoadResult
import com.weldedor.android.xmediator.core.internal.ShowDetails

/**
 * All needed data by the Events Viewer to do it's thing.
 */
internal class EventPayload(
    val sessionId: String,
    val placementId: String,
    val adType: AdType,
    val appDetails: AppDetails,
    val loadResult: LoadResult?,
    val showDetails: ShowDetails?,
    val httpError: HttpError?
)
