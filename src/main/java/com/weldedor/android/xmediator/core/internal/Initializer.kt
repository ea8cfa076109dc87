/*
 * Runs SDK start-up: stores consent and user properties, posts an init request to the mediation
 * server off the main thread, turns the answer into a Session and then initialises every
 * configured network in parallel. The started flag turns away concurrent or repeated calls and is
 * cleared on failure, so start-up can be tried again. Results arrive on the main dispatcher:
 * initCallback as soon as the session is known, and mediationCallback once every network has
 * finished.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender
import com.weldedor.android.xmediator.core.di.DIComponent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the mediation server for the app's configuration, then initialises each network it names.
 */
internal class Initializer(
    private val consent: ConsentManager,
    private val userProperties: UserPropertiesManager,
    private val networks: NetworkRegistry,
    private val dispatchers: DispatcherProvider = DispatcherProvider(),
) {
    /**
     * Set true by the first initialize and reset to false only when the request or its answer
     * fails.
     */
    private val started = AtomicBoolean(false)
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main())

    @Volatile
    var session: Session? = null
        private set

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        if (!started.compareAndSet(false, true)) {
            // Launched rather than called, so the ReInit callback also arrives on the main
            // dispatcher and never inside this call.
            scope.launch { initCallback(InitResult.Error.ReInit) }
            return
        }
        DIComponent.attach(activity.application)
        if (initSettings.verbose) XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        initSettings.consentInformation?.let { consent.save(it) }
        initSettings.userProperties?.let { userProperties.updateUserProperties(it) }
        val server = MediationServer.from(activity.application)
        // A null clientVersion becomes JSON null and null placementIds become an empty array.
        val request = userProperties.addTo(
            JSONObject()
                .put("appKey", appKey)
                .put("bundleId", activity.packageName)
                .put("clientVersion", initSettings.clientVersion ?: JSONObject.NULL)
                .put("placementIds", JSONArray(initSettings.placementIds ?: emptySet<String>()))
                .put("test", initSettings.test)
                .put("consent", consent.toJson())
        )
        scope.launch {
            // post blocks on HTTP, so it runs on the background context.
            val response = withContext(dispatchers.background()) { server.post("init", request) }
            val newSession = when (response) {
                is Either.Error -> null.also {
                    XMediatorLogger.error { "Initialisation request failed: ${response.error.message}" }
                }
                is Either.Success -> try {
                    // An answer Session.from cannot parse is treated like a failed request.
                    Session.from(appKey, server, response.value)
                } catch (e: JSONException) {
                    XMediatorLogger.error { "Initialisation answer not understood: ${e.message}" }
                    null
                }
            }
            when (newSession) {
                null -> {
                    // Clearing the flag lets the app call initialize again after a failure.
                    started.set(false)
                    DIComponent.initializationFinished(activity, null)
                    initCallback(InitResult.Error.RequestFailed)
                }
                else -> {
                    // Toggles are applied and the session published before DI and the app hear of
                    // success, so code reacting to either already sees them.
                    XMediatorToggles.setInternalToggles(newSession.toggles)
                    session = newSession
                    DIComponent.initializationFinished(activity, newSession)
                    initCallback(InitResult.Success(newSession.sessionId))
                    // Each network starts on its own background coroutine, and awaitAll keeps the
                    // results in the order of newSession.networks; initCallback has already fired,
                    // so the app hears of success before the networks are ready.
                    val results = newSession.networks.map { network ->
                        async(dispatchers.background()) { networks.initialize(network, newSession, activity) }
                    }.awaitAll()
                    mediationCallback(MediationResult(results))
                }
            }
        }
    }
}
