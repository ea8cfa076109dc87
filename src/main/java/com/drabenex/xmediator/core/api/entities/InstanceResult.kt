package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import kotlin.time.Duration

/**
 * Represents the result for a single instance that participated in the load.
 * */
sealed class InstanceResult {
    abstract val information: InstanceInformation

    /**
     * Represents a successful attempt of an instance to load an ad.
     * @property latencyInMillis Load latency.
     * @property loadInfo Contains the information of the load result.
     * @property networkName Name taken from the instance information.
     * @property subNetworkName Sub-network reported in the load info, if any.
     * @property creativeId Creative id reported in the load info, if any.
     */
    data class Success(
        override val information: InstanceInformation,
        override val latencyInMillis: Duration,
        private val loadInfo: AdapterLoadInfo,
    ) : Attempted() {
        val creativeId: String? = loadInfo.creativeId
        val networkName: String = information.name
        val subNetworkName: String? = loadInfo.subNetwork

        override fun toString(): String =
            "Success(information=$information, latency=$latencyInMillis, loadInfo=$loadInfo)"
    }

    /**
     * Represents a failed attempt of an instance to load an ad.
     * @property latencyInMillis Load latency.
     * @property error Error information about the failed instance.
     * */
    data class Failure(
        override val information: InstanceInformation,
        override val latencyInMillis: Duration,
        val error: InstanceError,
    ) : Attempted() {
        override fun toString(): String =
            "Failure(information=$information, latency=$latencyInMillis, error=$error)"
    }

    /**
     * Represents an instance that has not been attempted.
     * */
    data class Unused(override val information: InstanceInformation) : InstanceResult() {
        override fun toString(): String = "Unused(information=$information)"
    }

    /**
     * Represents the result for a single instance that was attempted to be loaded.
     * */
    sealed class Attempted : InstanceResult() {
        abstract val latencyInMillis: Duration
    }
}
