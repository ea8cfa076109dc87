/*
 * Keeps every saved event in a state flow and, on each change, derives a deduplicated newest-first
 * list for observers.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class InMemoryEventViewerRepository
    : EventViewerRepository {

    // History is never trimmed, and each emission recomputes the view over the whole list.
    private val events = MutableStateFlow<List<ViewerEvent>>(emptyList())

    // Newest first; keeps only the latest event per lifecycle id or uuid
    override fun getLatestEvents(): Flow<List<ViewerEvent>> =
        events.map { list ->
            list.asReversed()
                .sortedByDescending { it.timestamp }
                .fold(listOf()) { acc, current ->
                    when {
                        // The sort is stable after reversing, so on equal timestamps the
                        // later-saved event wins: A(t=5, L1) then B(t=5, L1) yields only B.
                        acc.any { it.lifecycleId == current.lifecycleId && current.lifecycleId != null } ->
                            acc

                        // An event with an unseen lifecycle id is still dropped if its non-null
                        // uuid matches one already kept.
                        acc.any { it.uuid == current.uuid && current.uuid != null } ->
                            acc

                        else -> acc + current
                    }
                }
        }

    override fun saveEvent(event: ViewerEvent) {
        // Assigning a new, unequal list makes the state flow emit.
        events.value += event
    }

}
