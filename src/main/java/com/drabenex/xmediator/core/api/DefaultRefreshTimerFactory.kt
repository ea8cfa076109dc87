/*
 * Creates RefreshTimer instances gated by visibility: the constructor-supplied AppVisibilityState
 * is merged with each caller's view-visibility flow into one boolean flow, which is passed to the
 * timer along with the caller's context, task name and uuid.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.RefreshTimer
import com.weldedor.android.xmediator.core.internal.ViewVisibility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

class DefaultRefreshTimerFactory(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
) : RefreshTimerFactory {

    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer {
        // combine recomputes the predicate whenever either source emits, using both latest values,
        // so FOREGROUND with a hidden view gives false until the view flow reports Shown.
        val combinedFlow = combine(
            appVisibilityState.visibility(),
            viewVisibilityStateFlow
        ) { appState, viewVisibility ->
            (appState == AppVisibility.FOREGROUND) && (viewVisibility == ViewVisibility.Shown)
        }

        return RefreshTimer(
            coroutineContext,
            taskName,
            uuid,
            combinedFlow
        )
    }
}
