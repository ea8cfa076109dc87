package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends one ad's events to the mediation server's `notify` endpoint, one at a time in the order they happened.
 */
internal class NotifierService(
    private val session: Session,
    private val placementId: String,
    private val adType: AdType,
) {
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
        lifecycleId = loadResult?.lid
        if (loadResult == null) send("destroyed")
    }

    fun send(event: String, detail: JSONObject = JSONObject()) {
        val result = loadResult
        val instance = result?.instances?.filterIsInstance<InstanceResult.Success>()?.firstOrNull()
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
}

/**
 * The events of one filled ad; impressions count once until the listeners are reset.
 */
internal class AdNotifier(private val service: NotifierService, private val waterfallFill: WaterfallFill) {
    private val sent = ConcurrentHashMap.newKeySet<String>()

    fun notifyLoad() {
        service.setLoadResult(waterfallFill.loadResult)
        once("load")
    }

    fun notifyImpression() = once("impression")

    fun notifyImpressionComplete() = once("impression_complete")

    fun notifyClick() = service.send("click")

    fun notifyShowError(showError: ShowError) = service.send("show_error", JSONObject().put("error", showError.message))

    fun resetListeners() = sent.clear()

    private fun once(event: String) {
        if (sent.add(event)) service.send(event)
    }
}

internal fun interface AdNotifierProvider {
    fun provide(waterfallFill: WaterfallFill): AdNotifier
}
