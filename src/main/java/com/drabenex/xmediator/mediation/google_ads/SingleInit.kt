/*
 * Starts the MobileAds SDK at most once across callers and reports whether that start has
 * finished. A Mutex serializes callers, and the lock stays held while the first caller is
 * suspended in wrapCallback. A second caller therefore waits until the SDK's completion callback
 * has set initialized. It then finds the flag true and returns success at once. The completion
 * callback also logs each adapter's state and resumes the suspended caller.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.internal.LogMessageBuilder
import com.drabenex.xmediator.mediation.google_ads.utils.google
import com.google.android.gms.ads.MobileAds
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference

internal object SingleInit {
    /**
     * Set only in the SDK completion callback, and read by isInitialized without taking the mutex.
     */
    private var initialized: Boolean = false
    private val initMutex = Mutex()
    /**
     * Holds the application context from the first initialize call and stays empty until then.
     */
    var weakApplicationContext = WeakReference<Context>(null)

    /**
     * Renders the SDK adapter status map as, for example, [name=READY,other=NOT_READY]. A missing
     * status or map yields [].
     */
    private val initializedAdaptersAsString
        get() =
            MobileAds.getInitializationStatus()
                ?.adapterStatusMap
                ?.map { "${it.key}=${it.value.initializationState}" }
                .orEmpty()
                .joinToString(prefix = "[", separator = ",", postfix = "]")

    suspend fun initialize(
        applicationContext: Context,
        initParams: GoogleInitParams
    ): Either<AdapterLoadError, Unit> {
        initMutex.withLock {
            if (!initialized) {

                weakApplicationContext =
                    WeakReference(applicationContext.applicationContext)

                return wrapCallback(coroutineContext) { safeContinuation ->
                    if (!initParams.initializeAdapters) {
                        // This must run before MobileAds.initialize so that the SDK skips starting
                        // mediation adapters.
                        MobileAds.disableMediationAdapterInitialization(applicationContext)
                    }

                    MobileAds.initialize(applicationContext) {
                        initialized = true
                        XMediatorLogger.info(Category.google) {
                            LogMessageBuilder.create("Mediation initialization status map: ")
                                .append(initializedAdaptersAsString)
                                .toString()
                        }
                        safeContinuation.resume(Unit.success())
                    }
                }
            }
            // Reached only when an earlier call has already completed initialization.
            return Unit.success()
        }
    }

    fun isInitialized(): Either<AdapterLoadError, Boolean> {
        // Always a success, where false only means initialization has not completed yet.
        return initialized.success()
    }
}
