/*
 * Wraps a list of prebid results and prints it as PrebiddingResults(results=...), with each
 * element using its own toString.
 */
package com.drabenex.xmediator.core.api.entities

data class PrebiddingResults(
    val results: List<PrebidResult>
) {
    override fun toString(): String =
        buildString {
            append("PrebiddingResults(results=")
            append(results)
            append(')')
        }
}
