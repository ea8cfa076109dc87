/*
 * Defines how callers obtain a RefreshTimer: implementations receive a coroutine context, task
 * name, uuid and a view-visibility StateFlow, and decide how visibility gates the timer.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.RefreshTimer
import com.weldedor.android.xmediator.core.internal.ViewVisibility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow

interface RefreshTimerFactory {

    fun create(
        coroutineContext : CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>
    ): RefreshTimer

}
