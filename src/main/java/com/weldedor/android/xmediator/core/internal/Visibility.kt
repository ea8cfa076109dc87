package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.StateFlow

internal enum class AppVisibility { FOREGROUND, BACKGROUND }

enum class ViewVisibility { Shown, Hidden }

/**
 * A view whose being on screen can be followed.
 */
internal interface Viewable {
    val beingShownFlow: StateFlow<ViewVisibility>
}
