/*
 * Checks the stored selected network name against the current network statuses and keeps it only
 * when a network with that name reported success. execute does this once, while executeAsFlow
 * follows the suite's initialization status and checks again for each stored-name change once
 * initialization succeeds.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService,
) {
    suspend fun execute(): String? {
        // Returns null early when no name is stored, so the status lookup is skipped.
        val selectedNetworkName = selectedNetworkRepository.readNetworkName() ?: return null
        val networks = networkStatusService.getNetworksStatus()
        // Failed statuses are filtered out, so a stored name that matches only a failed entry
        // resolves to null.
        return networks.filterIsInstance<NetworkStatus.Successful>().find { network ->
            network.name == selectedNetworkName
        }?.name
    }

    suspend fun executeAsFlow() = flow {
        debuggingSuiteRepository.initializationStatus.collect { initialization ->
            when (initialization) {
                // Every state other than Success emits null, so collectors see no selection until
                // setup succeeds.
                InitializationStatus.NotInitialized -> {
                    emit(null)
                }
                InitializationStatus.Initializing -> {
                    emit(null)
                }
                InitializationStatus.Failed -> {
                    emit(null)
                }
                InitializationStatus.Success -> {
                    selectedNetworkRepository.readNetworkNameAsFlow().collect { selectedNetworkName ->
                        val networks = networkStatusService.getNetworksStatus()
                        emit(
                            networks.filterIsInstance<NetworkStatus.Successful>().find { network ->
                                network.name == selectedNetworkName
                            }?.name,
                        )
                    }
                }
            }
        }
    }
}
