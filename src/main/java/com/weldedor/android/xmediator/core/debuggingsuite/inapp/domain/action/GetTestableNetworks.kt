/*
 * Maps the repository's initialization status stream to a stream of testable networks. Each
 * Success emission calls the status service again, keeps only successful statuses and orders them
 * by name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> {
        // The mapped flow is lazy, so nothing is queried until a collector subscribes.
        return debuggingSuiteRepository.initializationStatus.map { initStatus ->
            when (initStatus) {
                InitializationStatus.NotInitialized,
                InitializationStatus.Initializing,
                InitializationStatus.Failed,
                -> {
                    // Any status other than Success yields an empty list, so collectors see no
                    // networks instead of an error.
                    emptyList()
                }

                InitializationStatus.Success -> {
                    val networksStatus = networkStatusService.getNetworksStatus()

                    // sortedBy is stable, so networks with equal names keep the service's order.
                    networksStatus
                        .filterIsInstance<NetworkStatus.Successful>()
                        .sortedBy { it.name }
                }
            }
        }
    }
}
