/*
 * Keeps the latest list of viewer events for a screen. On construction it starts collecting the
 * GetLatestEvents flow in its own scope and copies each emitted list into a state flow, which
 * latestEvents exposes. onCleared cancels that scope and stops the collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class EventViewerViewModel(
    private val getLatestEvents: GetLatestEvents,
    private val coroutineScope: CoroutineScope = CoroutineScope(DispatcherProvider().main())
) {

    /**
     * Starts empty, so collectors receive an empty list before the first emission, and each new
     * collector gets the current list at once.
     */
    private val eventsState = MutableStateFlow<List<ViewerEvent>>(emptyList())
    val latestEvents: Flow<List<ViewerEvent>> = eventsState

    init {
        // Failures thrown by execute or collect are only logged. Collection then ends, and the
        // last list stays in place.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            XMediatorLogger.error(Category.debuggingSuite) {
                "Error getting latest events: ${throwable.message}"
            }
        }
        // Launched in init, so collection begins as soon as the view model is built.
        coroutineScope.launch(exceptionHandler) {
            getLatestEvents.execute().collect {
                eventsState.value = it
            }
        }
    }

    fun onCleared() {
        // A cancelled scope runs no new coroutines, so this instance cannot restart collection
        // afterwards.
        coroutineScope.cancel()
    }

}
