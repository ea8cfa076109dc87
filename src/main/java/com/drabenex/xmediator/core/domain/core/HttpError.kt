/*
 * Sealed HTTP error with a message: Unexpected carries custom text, while SocketTimeout is a
 * singleton with a fixed message.
 */
package com.drabenex.xmediator.core.domain.core

@Deprecated(message = "Used only for backwards compatibility with PrebidMobile")
public sealed class HttpError {
    public abstract val message: String

    public data class Unexpected(override val message: String) : HttpError()

    public object SocketTimeout : HttpError() {
        override val message: String = "SocketTimeout"
    }
}
