/*
 * Starts the Helium SDK once for the process and reports the outcome as an Either. initialize
 * holds a mutex, so concurrent callers queue behind each other. The first caller turns
 * HeliumSdk.start's listener callback into a suspending result through wrapCallback. Only a
 * successful callback sets the shared initialized flag and applies the test, debug and consent
 * settings. A failed start leaves the flag false, so the next call tries again.
 */
package com.drabenex.xmediator.mediation.helium

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.helium.entities.HeliumInitParams
import com.drabenex.xmediator.mediation.helium.utils.configConsent
import com.drabenex.xmediator.mediation.helium.utils.helium
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.coroutineContext

object SingleInit {
    
    /**
     * Process-wide state, set only in the success branch of the listener. initialize reads it
     * under the mutex, while isInitialized reads it without taking the lock.
     */
    private var initialized = false
    private val mutex = Mutex()
    
    fun isInitialized(): Either<AdapterLoadError, Boolean> = initialized.success()
    
    suspend fun initialize(
        context: Context,
        heliumInitParams: HeliumInitParams
    ): Either<AdapterLoadError, Unit> =
        mutex.withLock {
            // Because this check runs inside the lock, a caller that waited behind a successful
            // start sees true and returns success without starting the SDK a second time.
            if (!initialized) {
                // The mutex stays held until the listener resumes the continuation, so concurrent
                // callers wait for the real outcome rather than a guess.
                wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                    HeliumSdk.start(
                        context,
                        heliumInitParams.appId,
                        heliumInitParams.appSignature,
                        heliumSdkListener = object : HeliumSdk.HeliumSdkListener {
                            override fun didInitialize(error: Error?) {
                                if (error != null) {
                                    XMediatorLogger.info(Category.helium) { "Initialization : Error = cause: ${error.cause}  message: ${error.message} + ${error.localizedMessage}" }
                                    safeContinuation.resume(AdapterLoadError.Initialization.error())
                                } else {
                                    // This is set before configSdk and the resume, so the flag is
                                    // already true when the suspended caller continues.
                                    initialized = true
                                    XMediatorLogger.debug(Category.helium) { "Initialization: success" }
                                    configSdk(heliumInitParams)
                                    safeContinuation.resume(Unit.success())
                                }
                            }
                        }
                    )
                }
            } else {
                Unit.success()
            }
        }
    
    /**
     * This runs only after a successful start. The test flag, debug flag and consent come from the
     * same params that supplied appId and appSignature.
     */
    private fun configSdk(heliumInitParams: HeliumInitParams) {
        HeliumSdk.setTestMode(heliumInitParams.test)
        HeliumSdk.setDebugMode(heliumInitParams.verbose)
        configConsent(heliumInitParams.consent)
    }
}
