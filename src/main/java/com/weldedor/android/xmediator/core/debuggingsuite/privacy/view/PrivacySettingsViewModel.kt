/*
 * Mirrors two consent streams into state flows that the screen can observe. Construction starts
 * two coroutines, and each copies every value from one use case into its own MutableStateFlow.
 * Each state holds a "not available" placeholder until the first value arrives. Errors from either
 * stream are logged through one shared handler. onCleared cancels the scope, and after that
 * neither state changes again.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The scope defaults to one on the background dispatcher; if a caller passes its own scope,
 * onCleared cancels that scope too.
 */
@Suppress("CoroutineDispatcher", "CompileTimeConstant")
internal class PrivacySettingsViewModel(
    private val getConsent: GetConsent,
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(DispatcherProvider().background()),
) {
    /**
     * StateFlow keeps only the latest value and skips values equal to the current one, so
     * observers never see a repeated Consent.
     */
    private val consentState = MutableStateFlow(Consent.notAvailable())
    val consent: Flow<Consent> = consentState

    private val networksConsentState = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = networksConsentState

    init {
        // The handler logs the exception's message and cause at warning level instead of throwing;
        // the stream that failed stops, and its state keeps its last value.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            XMediatorLogger.warning(Category.debuggingSuite) {
                "PrivacySettingsViewModel: ${exception.message} - ${exception.cause}"
            }
        }
        // The two streams run in separate launches because collect suspends until its flow ends,
        // so one loop could not read both.
        viewModelScope.launch(exceptionHandler) {
            getConsent.execute().collect {
                consentState.value = it
            }
        }
        viewModelScope.launch(exceptionHandler) {
            getNetworksConsent.execute().collect {
                networksConsentState.value = it
            }
        }
    }

    fun onCleared() {
        viewModelScope.cancel()
    }
}
