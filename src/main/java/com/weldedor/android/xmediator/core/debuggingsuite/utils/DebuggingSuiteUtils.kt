/*
 * Small helpers for the debugging suite: a cold ticker flow and a toolbar share button.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Ticks now and then once every period, while collected.
 */
internal fun Duration.tickerFlow(): Flow<Unit> = flow {
    while (true) {
        emit(Unit)
        // The delay starts only after the collector has handled each tick, so slow handling
        // stretches the period.
        delay(this@tickerFlow)
    }
}

internal fun X3MToolbar.Buttons.addShareButton(onClick: () -> Unit) = button {
    icon = android.R.drawable.ic_menu_share
    action = onClick
}
