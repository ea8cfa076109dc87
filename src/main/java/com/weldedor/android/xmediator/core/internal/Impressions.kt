/*
 * Decides when an ad counts as seen. ImpressionTrackingConfig is read from the server's JSON.
 * ImpressionTracker reports success after a Viewable has stayed Shown without a break for
 * visibleMillis. ImpressionNotifier waits until the network's own impression callback and
 * on-screen visibility have both happened, then sends the impression event and hands
 * ImpressionData to its listener. Both run on main-dispatcher coroutines and stop when cancelled.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * @param trackNetworkImpression the network's impression callback is the impression
 * @param visibleMillis how long the ad must stay on screen to count as seen
 */
internal data class ImpressionTrackingConfig(val trackNetworkImpression: Boolean, val visibleMillis: Long) {
    companion object {
        val DEFAULT = ImpressionTrackingConfig(trackNetworkImpression = false, visibleMillis = 1000)

        /**
         * A null object gives null, not DEFAULT; inside an object a missing trackNetworkImpression
         * reads as false and a missing visibleMillis as 1000.
         */
        fun from(json: JSONObject?): ImpressionTrackingConfig? = json?.let {
            ImpressionTrackingConfig(it.optBoolean("trackNetworkImpression"), it.optLong("visibleMillis", DEFAULT.visibleMillis))
        }
    }
}

internal sealed class ImpressionResult {
    object Success : ImpressionResult()
    data class Error(val code: Int?, val message: String?) : ImpressionResult()
}

/**
 * Reports an impression once the viewable has stayed on screen as long as the config asks.
 */
internal class ImpressionTracker(private val scope: CoroutineScope) {
    private var job: Job? = null

    fun track(viewable: Viewable, config: ImpressionTrackingConfig, onResult: (ImpressionResult) -> Unit) {
        // Starting again cancels any earlier tracking, so one tracker follows one viewable at a
        // time.
        reset()
        job = scope.launch {
            // collectLatest cancels the pending delay whenever visibility changes, so the ad must
            // stay Shown for the whole span: with 1000 ms, shown 600 ms and then hidden, nothing
            // is reported and the count restarts at the next Shown.
            viewable.beingShownFlow.collectLatest { visibility ->
                if (visibility == ViewVisibility.Shown) {
                    delay(config.visibleMillis)
                    onResult(ImpressionResult.Success)
                    // Ends tracking after the first success, so onResult runs once per track call.
                    job?.cancel()
                }
            }
        }
    }

    fun reset() {
        job?.cancel()
        job = null
    }
}

internal interface ImpressionTrackerFactory {
    fun create(uuid: String): ImpressionTracker?
}

internal class DefaultImpressionTrackerFactory : ImpressionTrackerFactory {
    /**
     * Each tracker gets its own main-dispatcher scope.
     */
    override fun create(uuid: String): ImpressionTracker =
        ImpressionTracker(CoroutineScope(SupervisorJob() + Dispatchers.Main))
}

internal interface ImpressionNotifierListener {
    fun notifyImpression(data: ImpressionData)
}

/**
 * Counts the impression when the network reported it while the ad is on screen.
 */
internal class ImpressionNotifier(
    private val placementId: String,
    private val waterfallFill: WaterfallFill,
    private val adNotifier: AdNotifier,
    private val adTypeLogger: AdTypeLogger,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * A StateFlow keeps the report, so a network impression that arrives before the ad is on
     * screen still counts once the ad appears.
     */
    private val networkImpression = MutableStateFlow(false)

    fun observe(viewable: Viewable, listener: ImpressionNotifierListener) {
        scope.launch {
            // first suspends until both conditions hold together, and then the rest runs once for
            // this observation.
            combine(viewable.beingShownFlow, networkImpression) { visibility, reported ->
                visibility == ViewVisibility.Shown && reported
            }.first { it }
            adTypeLogger.log(Level.INFO) { "(lid:${waterfallFill.loadResult.lid}) Impression on screen" }
            adNotifier.notifyImpression()
            ImpressionData.from(LoadResultMapper.toLoadResult(waterfallFill.loadResult), placementId)
                ?.let(listener::notifyImpression)
        }
    }

    fun onNetworkImpression() {
        networkImpression.value = true
    }

    fun destroy() {
        // Cancelling drops any observation still waiting.
        scope.cancel()
    }
}

internal interface ImpressionNotifierFactory {
    fun create(uuid: String, placementId: String, waterfallFill: WaterfallFill, adNotifier: AdNotifier): ImpressionNotifier
}

internal class DefaultImpressionNotifierFactory(private val adTypeLogger: AdTypeLogger) : ImpressionNotifierFactory {
    override fun create(uuid: String, placementId: String, waterfallFill: WaterfallFill, adNotifier: AdNotifier) =
        ImpressionNotifier(placementId, waterfallFill, adNotifier, adTypeLogger)
}
