/*
 * Describes the outcome of one bidder's prebid attempt. Both variants share the bidder name, bid
 * id, latency and extras, and they differ only in carrying an optional eCPM or an InstanceError. A
 * list of these is what PrebiddingResults wraps.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class PrebidResult {
    abstract val bidderName: String
    abstract val bidId: String
    /**
     * Despite its name this is a Duration, not a count of milliseconds, and toString prints it
     * under the label latency.
     */
    abstract val latencyInMillis: Duration
    abstract val extras: Map<String, Any>

    /**
     * bidEcpm may be null, and toString then prints the word null in its place.
     */
    data class SuccessResult(
        override val bidderName: String,
        override val bidId: String,
        override val latencyInMillis: Duration,
        override val extras: Map<String, Any>,
        val bidEcpm: Float?
    ) : PrebidResult() {
        override fun toString(): String =
            buildString {
                append("SuccessResult(bidderName=")
                append(bidderName)
                append(", bidId=")
                append(bidId)
                append(", latency=")
                append(latencyInMillis)
                append(", extras=")
                append(extras)
                append(", bidEcpm=")
                append(bidEcpm)
                append(')')
            }
    }

    /**
     * Failure keeps the same shared fields, so callers can log bidder and latency without first
     * checking which variant they hold.
     */
    data class FailureResult(
        override val bidderName: String,
        override val bidId: String,
        override val latencyInMillis: Duration,
        override val extras: Map<String, Any>,
        val error: InstanceError
    ) : PrebidResult() {
        override fun toString(): String =
            buildString {
                append("FailureResult(bidderName=")
                append(bidderName)
                append(", bidId=")
                append(bidId)
                append(", latency=")
                append(latencyInMillis)
                append(", extras=")
                append(extras)
                append(", error=")
                append(error)
                append(')')
            }
    }
}
