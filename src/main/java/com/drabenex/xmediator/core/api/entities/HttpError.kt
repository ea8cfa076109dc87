package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    abstract val message: String

    /**
     * Timeout took too long to call an endpoint.
     */
    object SocketTimeout : HttpError() {
        override val message: String = "SocketTimeout"
    }

    /**
     * Error was raised as some unexpected issue.
     */
    data class Unexpected(override val message: String) : HttpError() {
        override fun toString() = "Unexpected(message=$message)"
    }
}
