/*
 * Domain types for the CMP vendors screen: the outcome of sorting networks by vendor consent, one
 * network's name and vendor id, and the service that yields that outcome as a flow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import kotlinx.coroutines.flow.Flow

/**
 * The configured networks by what the CMP's consent says of their vendors.
 */
internal sealed class NetworksConsent {
    object NotAvailable : NetworksConsent()

    data class Success(
        val unavailableNetworks: List<NetworkConsent>,
        val tcfNotGrantedNetworks: List<NetworkConsent>,
        val acNotGrantedNetworks: List<NetworkConsent>,
        val tcfGrantedNetworks: List<NetworkConsent>,
        val acGrantedNetworks: List<NetworkConsent>,
    ) : NetworksConsent()
}

internal data class NetworkConsent(val name: String, val vendorId: Int?)

internal interface NetworksConsentService {
    fun getNetworksStatus(): Flow<NetworksConsent>
}
