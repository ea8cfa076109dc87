/*
 * Contract for keeping one selected network: store a successful network, read its name once or as
 * a flow, and clear it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow

internal interface SelectedNetworkRepository {
    suspend fun update(network: NetworkStatus.Successful)

    suspend fun readNetworkName(): String?

    suspend fun readNetworkNameAsFlow(): Flow<String?>

    suspend fun clearSelectedNetwork()
}
