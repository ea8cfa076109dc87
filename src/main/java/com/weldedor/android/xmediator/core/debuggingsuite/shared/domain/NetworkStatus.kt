package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.internal.Partner

/**
 * A configured network as the app has it: its adapter and SDK versions, or why it can't be used.
 */
internal sealed class NetworkStatus {
    data class Successful(
        val name: String,
        val slug: String,
        val sdkVersion: String,
        val adapterVersion: String,
    ) : NetworkStatus()

    data class MissingAdapter(
        val name: String,
        val slug: String,
        private val errorMessage: String? = null,
    ) : NetworkStatus() {
        val error: String get() = errorMessage ?: "Adapter not found in the app."
    }
}

internal interface NetworkStatusService {
    suspend fun getNetworksStatus(): List<NetworkStatus>
}

internal interface NetworkStatusMapperService {
    suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus>
}
