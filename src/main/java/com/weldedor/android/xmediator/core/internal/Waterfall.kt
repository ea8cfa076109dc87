/*
 * Resolves one placement's ad by posting a request with session, placement, properties and prebid
 * results to the server's waterfall endpoint, then trying the returned instances in order. Each
 * instance gets an adapter built from its own params merged with its bid's local params, loaded
 * under a per-instance timeout. The first successful load is kept and later instances are marked
 * unused. Every considered instance's outcome and latency go into a LoadResult, returned with the
 * fill or as NoFill; a failed post gives RequestFailed.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.wrapCallback
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.di.DIComponent
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import com.drabenex.xmediator.core.api.entities.LoadResult as PublicLoadResult

/**
 * The bids made before a waterfall; [localParams] are what a bid's adapter needs, by bid id.
 */
internal class BidResults(
    val results: List<PrebidResult>,
    val localParams: Map<String, Map<String, Any>> = emptyMap(),
)

internal fun interface BidsProvider {
    suspend fun fetchBids(): BidResults
}

/**
 * Only the bid results reach the public type; localParams stay internal.
 */
internal fun fromPrebiddingResult(bidResults: BidResults): PrebiddingResults = PrebiddingResults(bidResults.results)

/**
 * The outcome of one waterfall, with what the server said about showing it.
 */
internal class LoadResult(
    val waterfallId: String,
    val instances: List<InstanceResult>,
    val lid: String,
    val extras: Map<String, Any>,
    val impressionConfig: ImpressionTrackingConfig?,
    val autoRefresh: AutoRefresh,
) {
    // Leaves out extras, impressionConfig and autoRefresh, so logs show just ids and instance
    // outcomes.
    override fun toString(): String = "LoadResult(waterfallId=$waterfallId, lid=$lid, instances=$instances)"
}

internal object LoadResultMapper {
    /**
     * The public result takes four fields, so impressionConfig and autoRefresh are dropped here.
     */
    fun toLoadResult(loadResult: LoadResult): PublicLoadResult =
        PublicLoadResult(loadResult.waterfallId, loadResult.instances, loadResult.lid, loadResult.extras)
}

internal class WaterfallFill(val adapter: Loadable, val loadResult: LoadResult)

/**
 * NoFill means the server answered but no instance loaded, including an empty or missing instance
 * list; RequestFailed means the post itself failed.
 */
internal sealed class WaterfallError {
    class NoFill(val loadResult: LoadResult) : WaterfallError()
    class RequestFailed(val httpError: HttpError) : WaterfallError()
}

/**
 * Asks the mediation server for a placement's waterfall, then loads its instances in order until one fills.
 *
 * The request carries the bids; an instance the server made for a bid (its `bidId`) gets the bid's local params.
 */
internal class WaterfallResolver(
    private val session: Session,
    private val placementId: String,
    private val adType: AdType,
    private val networks: NetworkRegistry,
    private val requestExtras: () -> JSONObject,
    private val createAdapter: suspend (MediationNetwork, Map<String, Any>) -> Either<AdapterLoadError, Loadable>,
    private val notifierService: NotifierService? = null,
    private val testedNetwork: suspend () -> String? = { DIComponent.testedNetwork() },
) {
    suspend fun resolve(
        clientLifecycleId: String?,
        bids: BidResults,
        customProperties: CustomProperties,
    ): Either<WaterfallError, WaterfallFill> {
        notifierService?.record(ViewerEvent.Type.Loading)
        // JSONObject.put overwrites, so these keys replace any of the same name from
        // requestExtras; a null client lifecycle id is sent as JSON null, so the key is still
        // present.
        val request = requestExtras()
            .put("appKey", session.appKey)
            .put("sessionId", session.sessionId)
            .put("placementId", placementId)
            .put("adType", adType.longName)
            .put("lifecycleId", clientLifecycleId ?: JSONObject.NULL)
            .put("placementProperties", JSONObject(customProperties.all))
            .put("bids", JSONArray(bids.results.map { it.toJson() }))
        val response = withContext(Dispatchers.IO) { session.server.post("waterfall", request) }
        val json = when (response) {
            is Either.Error -> {
                // After a failed post no instance is tried and no LoadResult is built.
                notifierService?.record(ViewerEvent.Type.FailedRequest, httpError = response.error)
                return error(WaterfallError.RequestFailed(response.error))
            }
            is Either.Success -> response.value
        }
        // A response without instances skips the loop and ends in a NoFill with no instance
        // results.
        val instances = json.optJSONArray("instances") ?: JSONArray()
        // The limit applies to each instance load separately, 15 000 ms when the server sends
        // none.
        val timeoutMillis = json.optLong("instanceTimeoutMillis", 15_000)
        val results = mutableListOf<InstanceResult>()
        var fill: Loadable? = null
        // When a tested network name is set, only instances with exactly that name are considered;
        // others get not even an Unused entry. With instances A, B, A and tested A, results hold
        // two entries.
        val tested = testedNetwork()
        for (index in 0 until instances.length()) {
            val instance = instances.getJSONObject(index)
            // getString throws JSONException when id, name or classname is missing, which ends
            // resolve with that exception; a missing ecpm becomes 0.
            val information = InstanceInformation(
                id = instance.getString("id"),
                name = instance.getString("name"),
                classname = instance.getString("classname"),
                ecpm = instance.optDouble("ecpm", 0.0).toFloat(),
            )
            if (tested != null && information.name != tested) continue
            // Once filled, the remaining instances are listed as Unused without loading, so
            // results keep one entry per considered instance in server order.
            if (fill != null) {
                results += InstanceResult.Unused(information)
                continue
            }
            // elapsedRealtime is monotonic, so the latency covers network lookup, adapter creation
            // and load regardless of wall-clock changes.
            val startedAt = SystemClock.elapsedRealtime()
            val configured = instance.optJSONObject("params")?.toValueMap() ?: emptyMap()
            // On a key present in both maps the bid's local params win, since the right side of +
            // replaces the left; an instance whose bidId matches no bid adds nothing.
            val params = networks.params(configured + bids.localParams[instance.optString("bidId")].orEmpty(), session)
            // An unknown network or a failed adapter creation counts as that instance's failure
            // and the loop moves on, as with a failed load.
            val loaded = when (val network = networks.network(information.classname)) {
                is Either.Error -> error(network.error)
                is Either.Success -> when (val adapter = createAdapter(network.value, params)) {
                    is Either.Error -> error(adapter.error)
                    is Either.Success -> load(adapter.value, timeoutMillis)
                }
            }
            val latency = (SystemClock.elapsedRealtime() - startedAt).milliseconds
            results += when (loaded) {
                is Either.Error -> InstanceResult.Failure(information, latency, loaded.error.toInstanceError())
                is Either.Success -> {
                    fill = loaded.value.first
                    InstanceResult.Success(information, latency, loaded.value.second)
                }
            }
        }
        // lid prefers the server's lifecycleId; when it is missing or empty the client's id is
        // used, and an empty string if that is null too. No server id with client id c1 gives c1.
        val loadResult = LoadResult(
            waterfallId = json.optString("waterfallId"),
            instances = results,
            lid = json.optString("lifecycleId").ifEmpty { clientLifecycleId.orEmpty() },
            extras = json.optJSONObject("extras")?.toValueMap() ?: emptyMap(),
            impressionConfig = ImpressionTrackingConfig.from(json.optJSONObject("impressionTracking")),
            autoRefresh = AutoRefresh.from(json.optJSONObject("autoRefresh")),
        )
        return fill?.let { success(WaterfallFill(it, loadResult)) } ?: error(WaterfallError.NoFill(loadResult)).also {
            notifierService?.record(ViewerEvent.Type.UnmatchedRequest, loadResult)
        }
    }

    // Returns the adapter with its load info on success; on failure or timeout the adapter is
    // destroyed first, so the caller only ever holds a loaded adapter.
    private suspend fun load(
        adapter: Loadable,
        timeoutMillis: Long,
    ): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        val result = withTimeoutOrNull(timeoutMillis) {
            // The listener is set before load() is called, so a callback fired during load() still
            // resumes the continuation; the block runs on the main dispatcher.
            wrapCallback<Either<AdapterLoadError, AdapterLoadInfo>>(Dispatchers.Main) { continuation ->
                adapter.loadListener = object : LoadableListener {
                    override fun onLoaded(loadInfo: AdapterLoadInfo) = continuation.resume(success(loadInfo))

                    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) =
                        continuation.resume(error(adapterLoadError))
                }
                adapter.load()
            }
        } ?: error(AdapterLoadError.Timeout)
        return when (result) {
            is Either.Success -> success(adapter to result.value)
            is Either.Error -> {
                adapter.destroy()
                error(result.error)
            }
        }
    }
}

/**
 * Every bid sends bidder and bidId; a successful one adds its ecpm (JSON null when unknown) and
 * its extras as params, a failed one adds its error message.
 */
private fun PrebidResult.toJson(): JSONObject {
    val json = JSONObject().put("bidder", bidderName).put("bidId", bidId)
    return when (this) {
        is PrebidResult.SuccessResult -> json.put("ecpm", bidEcpm ?: JSONObject.NULL).put("params", JSONObject(extras))
        is PrebidResult.FailureResult -> json.put("error", error.message)
    }
}
