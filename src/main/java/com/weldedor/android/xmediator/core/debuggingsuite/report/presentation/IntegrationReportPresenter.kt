/*
 * Builds the report's flows from the debugging suite repository: app details become AppInfoUI, a
 * terminal initialisation status becomes the network statuses, and onShareClicked combines both
 * into a ShareInfo on shareInfo. Share work runs in the presenter's own main-dispatcher scope,
 * which onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.BuildConfig
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.internal.ConsentRepository
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The integration report of the running app: what it is, the SDK's version, the consent it gave and
 * the status of each configured network, once the SDK has initialised.
 */
internal class IntegrationReportPresenter(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
    private val consentRepository: ConsentRepository,
    private val appKey: () -> String?,
    dispatchers: DispatcherProvider = DispatcherProvider(),
) : IntegrationReportContract {
    /**
     * SupervisorJob keeps one failed share coroutine from cancelling the scope for later clicks.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main())
    /**
     * No replay and no buffer: a ShareInfo emitted while nobody collects shareInfo is lost, and
     * emit waits for busy collectors.
     */
    private val shareRequests = MutableSharedFlow<ShareInfo>()

    /**
     * Null details are skipped, so this waits until setAppDetails has run; the app key and consent
     * are read afresh on each emission, and a missing key shows as empty.
     */
    override val appInfoUI: Flow<AppInfoUI> = debuggingSuiteRepository.appDetails.filterNotNull().map { details ->
        AppInfoUI(
            appKey = appKey().orEmpty(),
            appVersion = details.appVersion,
            sdkVersion = BuildConfig.VERSION_NAME,
            xIfa = NOT_AVAILABLE,
            bundleId = details.appBundle,
            ifa = NOT_AVAILABLE,
            consentInformation = consentRepository.getConsentInformation(),
        )
    }

    override val shareInfo: Flow<ShareInfo> = shareRequests

    /**
     * NotInitialized and Initializing are skipped; Failed fails the check, so the collector gets
     * an IllegalStateException instead of a list.
     */
    override val integrations: Flow<List<NetworkStatus>> = debuggingSuiteRepository.initializationStatus
        .filter { it == InitializationStatus.Success || it == InitializationStatus.Failed }
        .map { status ->
            check(status == InitializationStatus.Success) { "The SDK failed to initialise" }
            networkStatusService.getNetworksStatus()
        }

    override fun onShareClicked() {
        scope.launch {
            // Suspends until app details exist; if they never do, the coroutine waits until
            // onCleared cancels it.
            shareRequests.emit(ShareInfo.from(appInfoUI.first(), networkInfo()))
        }
    }

    override fun onCleared() {
        scope.cancel()
    }

    /**
     * Uses the first status the flow yields rather than waiting for a terminal one, so sharing
     * before initialisation ends reports SdkNotInitialized.
     */
    private suspend fun networkInfo(): NetworkInfo = when (debuggingSuiteRepository.initializationStatus.first()) {
        InitializationStatus.Success -> networkStatusService.getNetworksStatus().let { statuses ->
            NetworkInfo.Success(
                statuses.filterIsInstance<NetworkStatus.Successful>(),
                statuses.filterIsInstance<NetworkStatus.MissingAdapter>(),
            )
        }
        InitializationStatus.Failed -> NetworkInfo.Failed
        InitializationStatus.NotInitialized, InitializationStatus.Initializing -> NetworkInfo.SdkNotInitialized
    }

    private companion object {
        /** No advertising id service runs with the SDK here. */
        const val NOT_AVAILABLE = "N/D"
    }
}
