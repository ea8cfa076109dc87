/*
 * Turns UnityAds.initialize, which reports through a listener, into a suspend call. wrapCallback
 * hands in a SafeContinuation and the caller waits on it. The listener resumes it with success
 * when initialization completes, or with AdapterLoadError.Initialization when it fails.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import kotlin.coroutines.coroutineContext

internal class InitAction {

    suspend fun initialize(
        applicationContext: Context,
        initParams: UnityInitParams
    ): Either<AdapterLoadError, Unit> {
        return wrapCallback(coroutineContext) { safeContinuation ->
            UnityAds.initialize(
                applicationContext,
                initParams.gameId,
                initParams.isTest,
                initializationListener(safeContinuation)
            )

            // Debug mode is set as soon as initialize has been called, without waiting for the
            // listener to report a result.
            UnityAds.setDebugMode(initParams.isVerbose)
        }
    }

    private fun initializationListener(
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ): IUnityAdsInitializationListener = object : IUnityAdsInitializationListener {
        override fun onInitializationComplete() {
            continuation.resume(success(Unit))
        }

        override fun onInitializationFailed(
            error: UnityAds.UnityAdsInitializationError,
            message: String
        ) {
            XMediatorLogger.error(Category.unity) { "initialization failed with error $error -> $message" }
            // The SDK's error code and message only reach the log. The caller receives the same
            // Initialization error whatever the cause.
            continuation.resume(error(AdapterLoadError.Initialization))
        }
    }
}
