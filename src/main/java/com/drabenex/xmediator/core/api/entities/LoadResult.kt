package com.drabenex.xmediator.core.api.entities

/**
 * Contains the information of the result of a load action.
 * @property waterfallId Identifies the waterfall.
 * @property instances List of [InstanceResult] instances that participated in the load action.
 * @property lifecycleId Waterfall lifecycle that was used.
 * @property extras Additional information related to the load result.
 * */
data class LoadResult(
    val waterfallId: String,
    val instances: List<InstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any>,
) {
    /**
     * Indicates if the load action was successful.
     * */
    val isSuccessful: Boolean = successResultOrNull() != null

    /**
     * Retrieves the first successful result.
     * @return first successful result or null if there are not.
     * */
    fun successResultOrNull(): InstanceResult.Success? = instances
        .filterIsInstance<InstanceResult.Success>()
        .firstOrNull()

    override fun toString(): String =
        "LoadResult(waterfallId=$waterfallId, instances=$instances, lifecycleId=$lifecycleId, extras=$extras)"
}
