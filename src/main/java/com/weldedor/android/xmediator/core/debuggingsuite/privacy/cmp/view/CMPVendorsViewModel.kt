/*
 * Keeps the latest networks consent for the CMP vendors screen: collecting the use case starts in
 * the constructor, in a scope on the background dispatcher by default, and runs until onCleared
 * cancels it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CMPVendorsViewModel(
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(DispatcherProvider().background()),
) {
    /**
     * Readers see NotAvailable until the use case's first value arrives.
     */
    private val networksConsentState = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = networksConsentState

    init {
        viewModelScope.launch {
            getNetworksConsent.execute().collect {
                networksConsentState.value = it
            }
        }
    }

    /**
     * Cancelling ends collection for good; the object cannot be restarted.
     */
    fun onCleared() {
        viewModelScope.cancel()
    }
}
