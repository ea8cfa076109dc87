/*
 * Builds a ViewerEvent from the caller's ids and type plus the session, placement, ad, load, show
 * and app details carried in the payload. It stamps the event with the time provider's current
 * milliseconds and hands it to the repository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.internal.TimeProvider

internal class SaveViewerEvent(
    private val timeProvider: TimeProvider,
    private val repository: EventViewerRepository
) {

    /**
     * Either id may be null, and a null id never causes events to be merged in the latest-events
     * view.
     */
    fun execute(
        uuid: String?,
        lifecycleId: String?,
        type: ViewerEvent.Type,
        payload: EventPayload
    ) {
        // The timestamp is read at save time, not taken from the payload, so events are ordered by
        // when they were recorded.
        val event = ViewerEvent(
            timestamp = timeProvider.currentTimeMillis(),
            sessionId = payload.sessionId,
            placementId = payload.placementId,
            uuid = uuid,
            lifecycleId = lifecycleId,
            type = type,
            adType = payload.adType,
            loadResult = payload.loadResult,
            showDetails = payload.showDetails,
            appVersion = payload.appDetails.appVersion,
            appName = payload.appDetails.appName,
            appBundle = payload.appDetails.appBundle,
            appStore = payload.appDetails.appStore,
        )
        repository.saveEvent(event)
    }

}
