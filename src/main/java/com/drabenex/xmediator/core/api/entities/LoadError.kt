package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    /**
     * Fired when a server error occurred, thus the ads cannot be retrieved.
     * @property httpError Error information that comes from the server.
     * */
    data class RequestFailed(val httpError: HttpError) : LoadError() {
        override val message: String get() = "Request failed. Http error: ${httpError.message}"
        override fun toString(): String = "RequestFailed(httpError=$httpError)"
    }

    /**
     * Fired when the server is unable to determine an ad to load.
     * */
    object NoFill : LoadError() {
        override val message = "Request no fill."
    }

    /**
     * Fired when a load request is done with one that was already used.
     * */
    object AlreadyUsed : LoadError() {
        override val message = "Already used."
    }

    override fun toString(): String = message

    abstract val message: String
}
