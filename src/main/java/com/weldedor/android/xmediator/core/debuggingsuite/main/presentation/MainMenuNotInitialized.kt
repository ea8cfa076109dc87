/*
 * Implements the main menu contract with a network stream that emits a single null and callbacks
 * that do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class MainMenuNotInitialized : MainMenuContract {
    private val networkFlow = flowOf<String?>(null)
    override val selectedNetwork: Flow<String?>
        get() = networkFlow

    override fun onFinishTestClicked() {}
    override fun onCleared() {}
}
