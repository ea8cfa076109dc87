/*
 * Maps Chartboost Mediation errors to adapter load and show errors, each tagged with an integer
 * code taken from the error's code string.
 */
@file:JvmName("UtilsKt")

package com.drabenex.xmediator.mediation.helium.utils

import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Keeps the error's name and its cause.
 */
internal fun ChartboostMediationError.requestFailed() = AdapterLoadError.RequestFailed(
    adapterCode = generateAdapterCode(),
    errorName = name,
    reason = cause
)

/**
 * Uses the message as errorName and passes no cause.
 */
internal fun ChartboostMediationError.showFailed() = AdapterShowError.ShowFailed(
    adapterCode = generateAdapterCode(),
    errorName = message
)

// Numeric part of the "CM_" code, or the enum ordinal when it isn't a number.
private fun ChartboostMediationError.generateAdapterCode(): Int {
    // For example, "CM_104" gives 104.
    return code.removePrefix("CM_").toIntOrNull() ?: this.ordinal
}
