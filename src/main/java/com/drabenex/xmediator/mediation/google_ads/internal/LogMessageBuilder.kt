/*
 * Builds a log message piece by piece; create and newMessage both start a builder with the given
 * text, and append returns the same builder so calls chain.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

/**
 * A log message put together piece by piece.
 */
internal class LogMessageBuilder private constructor(private val message: StringBuilder) {

    fun append(text: String): LogMessageBuilder = apply { message.append(text) }

    override fun toString(): String = message.toString()

    companion object {
        fun create(text: String): LogMessageBuilder = LogMessageBuilder(StringBuilder(text))

        fun newMessage(text: String): LogMessageBuilder = create(text)
    }
}
