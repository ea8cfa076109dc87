/*
 * Implements the contract over the domain actions. networks combines the testable networks with
 * the saved network name, marks the one whose name matches and keeps the latest list so that an
 * index can be resolved. Selecting saves the network, logs and emits Exit; stopTest clears the
 * saved network, logs and emits Exit. By default, work runs in a scope on the main dispatcher with
 * a SupervisorJob, so one failed launch does not cancel the others.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The networks that can be tested, the one under test marked; choosing one starts its test, and the
 * screen closes once the choice is kept.
 */
internal class InAppNetworkTestingViewModel(
    private val getTestableNetworks: GetTestableNetworks,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + DispatcherProvider().main()),
) : InAppNetworkTestingContract {

    /**
     * Written inside combine and read by onNetworkSelected, possibly on other threads. It stays
     * empty until networks is collected, so earlier selections are ignored.
     */
    @Volatile
    private var testableNetworks: List<NetworkStatus.Successful> = emptyList()
    /**
     * With a buffer of one extra slot, emit does not suspend while a collector lags. SharedFlow
     * has no replay here, so an Exit emitted with no collector is lost.
     */
    private val navigationEvents = MutableSharedFlow<Navigation>(extraBufferCapacity = 1)

    /**
     * Cold flow: each collector re-runs combine and overwrites testableNetworks with its own
     * latest list.
     */
    override val networks: Flow<List<NetworkUI>> = flow {
        emitAll(
            combine(getTestableNetworks.execute(), selectedNetworkRepository.readNetworkNameAsFlow()) { networks, selected ->
                testableNetworks = networks
                networks.map { NetworkUI(it.name, it.name == selected) }
            }
        )
    }

    override val navigation: Flow<Navigation> = navigationEvents

    override fun onNetworkSelected(index: Int) {
        // An index out of range returns quietly, for example index 3 of a 3-item list.
        val network = testableNetworks.getOrNull(index) ?: return
        coroutineScope.launch {
            saveSelectedNetwork.execute(network)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Test started with ${network.name}" }
            navigationEvents.emit(Navigation.Exit)
        }
    }

    override fun stopTest() {
        coroutineScope.launch {
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Test stopped" }
            navigationEvents.emit(Navigation.Exit)
        }
    }
}
