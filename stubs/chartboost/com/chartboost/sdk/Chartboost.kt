// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.DataUseConsent

enum class LoggingLevel { ALL, INTEGRATION, NONE }

/** Who mediates the Chartboost ads. */
class Mediation(mediationType: String, libraryVersion: String, adapterVersion: String)

fun interface StartCallback {
    fun onStartCompleted(startError: StartError?)
}

/**
 * Starts a session for an app id (24 hex digits) and its signature (40 hex digits); ads are
 * cached only once a session started.
 */
object Chartboost {
    private val main = Handler(Looper.getMainLooper())
    private val consents = mutableMapOf<String, DataUseConsent>()

    @Volatile
    private var appId: String? = null

    @Volatile
    private var loggingLevel: LoggingLevel = LoggingLevel.INTEGRATION

    @JvmStatic
    fun startWithAppId(context: Context, appId: String, appSignature: String, onStarted: StartCallback) {
        val error = when {
            !appId.matches(Regex("[0-9a-fA-F]{24}")) || !appSignature.matches(Regex("[0-9a-fA-F]{40}")) ->
                StartError(StartError.Code.INVALID_CREDENTIALS, IllegalArgumentException("invalid app id or signature"))
            else -> null
        }
        if (error == null) {
            this.appId = appId
        }
        main.post { onStarted.onStartCompleted(error) }
    }

    @JvmStatic
    fun isSdkStarted(): Boolean = appId != null

    @JvmStatic
    fun setLoggingLevel(level: LoggingLevel) {
        // Stored but read by nothing in this stub, unlike Chartboost, which logs at this level.
        loggingLevel = level
    }

    @JvmStatic
    fun addDataUseConsent(context: Context, consent: DataUseConsent) {
        synchronized(consents) { consents[consent.privacyStandard] = consent }
    }
}
