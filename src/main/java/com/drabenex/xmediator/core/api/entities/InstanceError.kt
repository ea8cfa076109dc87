package com.drabenex.xmediator.core.api.entities

sealed class InstanceError {
    /**
     * Fired when some error occurs after a load request is sent to a network.
     * @property adapterCode Error code returned by the network.
     * @property errorName Error name returned by the network.
     * @property reason Related reason that explains the error.
     * */
    data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        override fun toString(): String = "LoadFailed(adapterCode=$adapterCode, errorName=$errorName, reason=$reason)"
        override val message
            get(): String = StringBuilder().apply {
                append("Load failed.")
                adapterCode?.let {
                    append(" Adapter code $it.")
                }
                errorName?.let {
                    append(" Adapter error name $it.")
                }
                reason?.let {
                    append(" Reason: $it.")
                }
            }.toString()
    }

    /**
     * Fired when a requests takes too long.
     * */
    object InitTimeout : InstanceError() {
        override val message = "Init timeout."
    }

    /**
     * Fired when a requests takes too long.
     * */
    object Timeout : InstanceError() {
        override val message = "Load timeout."
    }

    /**
     * Fired when the network initialization failed.
     * */
    object InitializationFailed : InstanceError() {
        override val message: String = "Initialization failed."
    }

    /**
     * Fired when a invalid class name was provided.
     * */
    object InvalidClassname : InstanceError() {
        override val message = "Invalid classname."
    }

    /**
     * Fired when a key of a required configuration parameter is not provided.
     * */
    class InvalidConfiguration(val key: String) : InstanceError() {
        override val message: String get() = "Invalid or missing configuration param: '$key'."
    }

    /**
     * Fired when a network doesn't support reinitialization and one of the configuration parameters changed.
     * */
    object ReinitializationUnsupported : InstanceError() {
        override val message = "Reinitialization unsupported."
    }

    /**
     * Fired when a load request is done using a unsupported ad type.
     * */
    object UnsupportedType : InstanceError() {
        override val message = "Unsupported ad type."
    }

    /**
     * Fired when the instance was not loaded because certain situation has happen.
     * */
    data class Skipped(val reason: String) : InstanceError() {
        override val message: String get() = "Skipped $reason."
        override fun toString(): String = "Skipped(reason=$reason)"
    }

    /**
     * Fired when an unexpected error occurred.
     * */
    object Unexpected : InstanceError() {
        override val message = "Unexpected error."
    }

    override fun toString(): String = message

    abstract val message: String
}
