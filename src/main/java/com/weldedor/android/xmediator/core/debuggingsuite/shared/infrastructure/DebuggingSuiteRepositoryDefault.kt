/*
 * Holds the debugging suite's app details and initialization status as state flows that start at
 * null and NotInitialized, and exposes them to observers as read-only flows. A successful
 * initialization result passes its settings to the network repository before the status becomes
 * Success.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.InitializationData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class DebuggingSuiteRepositoryDefault(private val networkRepository: NetworkRepository) : DebuggingSuiteRepository {
    private val mutableAppDetails = MutableStateFlow<AppDetails?>(null)
    /**
     * The getter returns the mutable flow typed as Flow, so callers can collect it but cannot
     * assign a value; a new collector first receives the current value.
     */
    override val appDetails: Flow<AppDetails?>
        get() = mutableAppDetails

    private val mutableInitializationStatus = MutableStateFlow<InitializationStatus>(InitializationStatus.NotInitialized)
    override val initializationStatus: Flow<InitializationStatus>
        get() = mutableInitializationStatus

    override fun setAppDetails(appDetails: AppDetails) {
        XMediatorLogger.debug(Category.debuggingSuite) { "Init settings set" }
        mutableAppDetails.value = appDetails
    }

    /**
     * The settings are saved before the status is assigned. Any result other than Either.Success,
     * including the error case, maps to Failed and saves nothing.
     */
    override fun setInitializationResult(result: Either<InitResult.Error, InitializationData>) {
        mutableInitializationStatus.value = when (result) {
            is Either.Success -> {
                networkRepository.save(result.value.settings)
                InitializationStatus.Success
            }

            else -> InitializationStatus.Failed
        }
        XMediatorLogger.debug(Category.debuggingSuite) { "Initialization result set" }
    }
}
