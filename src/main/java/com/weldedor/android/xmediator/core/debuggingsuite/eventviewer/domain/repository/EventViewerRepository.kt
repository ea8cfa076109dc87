/*
 * A store contract: events are written one at a time and read back as a flow of the current latest
 * list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

internal interface EventViewerRepository {
    fun getLatestEvents(): Flow<List<ViewerEvent>>
    fun saveEvent(event: ViewerEvent)
}
