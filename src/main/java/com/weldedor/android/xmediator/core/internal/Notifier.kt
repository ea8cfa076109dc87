/*
 * Reports the lifecycle of one ad placement to the mediation server and to the debugging suite's
 * event viewer. NotifierService holds the current load result and lifecycle id, and every event is
 * stamped with them. AdNotifier wraps the service for one WaterfallFill, sending load and
 * impression events at most once and click and show-error events every time. Each send builds its
 * JSON body on the caller's thread and posts it on a single-slot IO dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.di.DIComponent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends one ad's events to the mediation server's `notify` endpoint, one at a time in the order they happened,
 * and records them for the debugging suite's event viewer while it is enabled.
 */
internal class NotifierService(
    private val session: Session,
    private val placementId: String,
    private val adType: AdType,
    private val uuid: String = UUID.randomUUID().toString(),
) {
    /**
     * limitedParallelism(1) lets only one post run at a time; the results of the posts are
     * ignored.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    @Volatile
    private var lifecycleId: String? = null

    @Volatile
    private var loadResult: LoadResult? = null

    /** The ad exists; [loadResult] is the one it starts with, if any. */
    fun start(loadResult: LoadResult?) {
        this.loadResult = loadResult
        send("created")
    }

    fun setLifecycleId(lifecycleId: String?) {
        this.lifecycleId = lifecycleId
    }

    /** The load result now shown; null once the ad is gone. */
    fun setLoadResult(loadResult: LoadResult?) {
        this.loadResult = loadResult
        // The lifecycle id follows the load result's lid; passing null ends the ad and sends
        // destroyed with no load result or lifecycle id.
        lifecycleId = loadResult?.lid
        if (loadResult == null) send("destroyed")
    }

    /** Records an event of the ad for the event viewer only. */
    fun record(type: ViewerEvent.Type, loadResult: LoadResult? = this.loadResult, httpError: HttpError? = null) {
        // Does nothing unless the event viewer toggle is on; the session id is handed to the
        // payload factory as a lambda.
        if (!XMediatorToggles.isDebuggingSuiteEventViewerEnabled) return
        val payload = EventPayloadFactory(placementId, adType, DIComponent.appDetails()) { session.sessionId }
            .build(loadResult = loadResult, httpError = httpError)
        DIComponent.saveViewerEvent().execute(uuid, lifecycleId, type, payload)
    }

    fun send(event: String, detail: JSONObject = JSONObject()) {
        // Only names listed in viewerEventType reach the event viewer; others, such as
        // impression_complete, go to the server alone.
        viewerEventType(event)?.let { record(it) }
        val result = loadResult
        // instanceId comes from the first instance that loaded successfully, or is JSON null when
        // there is none.
        val instance = result?.instances?.filterIsInstance<InstanceResult.Success>()?.firstOrNull()
        // detail itself receives the common fields and becomes the body, and the values are read
        // now, so a later setLoadResult does not change an event already queued.
        val body = detail
            .put("event", event)
            .put("appKey", session.appKey)
            .put("sessionId", session.sessionId)
            .put("placementId", placementId)
            .put("adType", adType.longName)
            .put("lifecycleId", lifecycleId ?: JSONObject.NULL)
            .put("waterfallId", result?.waterfallId ?: JSONObject.NULL)
            .put("instanceId", instance?.information?.id ?: JSONObject.NULL)
        scope.launch { session.server.post("notify", body) }
    }

    private fun viewerEventType(event: String): ViewerEvent.Type? = when (event) {
        "created" -> ViewerEvent.Type.Created
        "load" -> ViewerEvent.Type.MatchedRequest
        "impression" -> ViewerEvent.Type.Impression
        "click" -> ViewerEvent.Type.Clicked
        "show_error" -> ViewerEvent.Type.ImpressionError
        "earned_reward" -> ViewerEvent.Type.EarnedReward
        "destroyed" -> ViewerEvent.Type.Destroyed
        else -> null
    }
}

/**
 * The events of one filled ad; impressions count once until the listeners are reset.
 */
internal class AdNotifier(private val service: NotifierService, private val waterfallFill: WaterfallFill) {
    /**
     * Names of once-only events this notifier has already sent; the set is concurrent, so two
     * threads cannot both send the same event.
     */
    private val sent = ConcurrentHashMap.newKeySet<String>()

    fun notifyLoad() {
        // The load result is set first, so the load event already carries its lid and waterfall
        // id.
        service.setLoadResult(waterfallFill.loadResult)
        once("load")
    }

    fun notifyImpression() = once("impression")

    fun notifyImpressionComplete() = once("impression_complete")

    fun notifyClick() = service.send("click")

    fun notifyShowError(showError: ShowError) = service.send("show_error", JSONObject().put("error", showError.message))

    /**
     * After clearing, the load and impression events can be sent again.
     */
    fun resetListeners() = sent.clear()

    private fun once(event: String) {
        if (sent.add(event)) service.send(event)
    }
}

internal fun interface AdNotifierProvider {
    fun provide(waterfallFill: WaterfallFill): AdNotifier
}
