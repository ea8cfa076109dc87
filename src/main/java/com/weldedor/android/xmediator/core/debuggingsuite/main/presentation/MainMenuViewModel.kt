/*
 * Mirrors the selected network from GetSelectedNetwork into a state flow that the menu screen
 * observes, and clears that selection when the test is finished. The collection and the clear both
 * run in one coroutine scope, on the main dispatcher by default. That scope is cancelled by
 * onCleared, so callers must call onCleared once the screen is gone.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(DispatcherProvider().main())
) : MainMenuContract {

    private val selectedNetworkState = MutableStateFlow<String?>(null)
    override val selectedNetwork: Flow<String?> = selectedNetworkState

    /**
     * Collection starts at construction and runs until the scope is cancelled; until the first
     * emission, subscribers see null.
     */
    init {
        coroutineScope.launch {
            getSelectedNetwork.executeAsFlow()
                .collect { network ->
                    selectedNetworkState.value = network
                }
        }
    }

    /**
     * Cancelling the scope stops the init collector and any clear still in flight.
     */
    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onFinishTestClicked() {
        // The log line runs only after execute returns, so it is skipped if the clear throws.
        coroutineScope.launch {
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "Menu - Stopped In-App Test" }
        }
    }
}
