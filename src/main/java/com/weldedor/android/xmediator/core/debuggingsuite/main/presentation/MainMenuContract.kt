/*
 * Exposes the main menu's selected-network stream plus finish-test and teardown callbacks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

internal interface MainMenuContract {
    val selectedNetwork: Flow<String?>

    fun onFinishTestClicked()

    fun onCleared()
}
