/*
 * Holds what the SDK's initialisation hands the debugging suite, the app details and the
 * initialisation result, and exposes them back as flows that the report presenter and the consent
 * service observe.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.InitializationData
import kotlinx.coroutines.flow.Flow

/**
 * What the SDK's initialisation left for the debugging suite.
 */
internal interface DebuggingSuiteRepository {
    val appDetails: Flow<AppDetails?>
    val initializationStatus: Flow<InitializationStatus>

    fun setAppDetails(appDetails: AppDetails)

    fun setInitializationResult(result: Either<InitResult.Error, InitializationData>)
}

internal enum class InitializationStatus { NotInitialized, Initializing, Failed, Success }
