/*
 * Carries an eCPM value, its currency and its calculationAlgorithms list as one immutable record.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.ecpm

import com.drabenex.xmediator.mediation.google_ads.internal.LogMessageBuilder

internal data class CalculatedEcpm(
    val currency: String,
    val value: Float,
    val calculationAlgorithms: List<String>,
) {
    /**
     * Replaces the data class's generated text and builds the same fields through
     * LogMessageBuilder.
     */
    override fun toString(): String = LogMessageBuilder.newMessage("CalculatedEcpm(")
        .append("currency=$currency")
        .append(", value=$value")
        .append(", calculationAlgorithms=$calculationAlgorithms")
        .append(")")
        .toString()
}
