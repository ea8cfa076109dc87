/*
 * Turns an SDK LoadResult into plain strings and numbers for Unity's C# side. from keeps the
 * waterfall and lifecycle ids and maps each instance, in the same order, to an InstanceResultDto
 * whose type string comes from the instance's kind.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * A [LoadResult] for Unity's C# side: the waterfall and what each of its instances did.
 */
data class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: List<InstanceResultDto>,
) {
    /**
     * One instance of the waterfall: its [type] is `success`, `failure` or `unused`; [error] is the failure's message.
     */
    data class InstanceResultDto(
        val type: String,
        val id: String,
        val name: String,
        val classname: String,
        val ecpm: Float,
        val latencyInMillis: Long?,
        val error: String?,
    )

    companion object {
        @JvmStatic
        fun from(loadResult: LoadResult): LoadResultDto =
            LoadResultDto(
                waterfallId = loadResult.waterfallId,
                lifecycleId = loadResult.lifecycleId,
                instances = loadResult.instances.map { instance ->
                    val information = instance.information
                    // latencyInMillis is set only for an InstanceResult.Attempted and truncates
                    // its Duration to whole milliseconds, so 2.7 ms becomes 2; error is the
                    // Failure's error message and null for the other kinds.
                    InstanceResultDto(
                        type = when (instance) {
                            is InstanceResult.Success -> "success"
                            is InstanceResult.Failure -> "failure"
                            is InstanceResult.Unused -> "unused"
                        },
                        id = information.id,
                        name = information.name,
                        classname = information.classname,
                        ecpm = information.ecpm,
                        latencyInMillis = (instance as? InstanceResult.Attempted)?.latencyInMillis?.inWholeMilliseconds,
                        error = (instance as? InstanceResult.Failure)?.error?.message,
                    )
                },
            )
    }
}
