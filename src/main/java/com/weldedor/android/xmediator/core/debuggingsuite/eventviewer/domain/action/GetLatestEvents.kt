/*
 * Exposes the repository's flow of latest viewer events unchanged, so callers see each new list
 * the repository emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow

internal class GetLatestEvents(private val repository: EventViewerRepository) {

    fun execute(): Flow<List<ViewerEvent>> =
        repository.getLatestEvents()

}
