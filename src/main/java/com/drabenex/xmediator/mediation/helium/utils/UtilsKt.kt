@file:JvmName("UtilsKt")

package com.drabenex.xmediator.mediation.helium.utils

import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal fun ChartboostMediationError.requestFailed() = AdapterLoadError.RequestFailed(
    adapterCode = generateAdapterCode(),
    adapterMessage = name,
    networkError = cause
)

internal fun ChartboostMediationError.showFailed() = AdapterShowError.ShowFailed(
    adapterCode = generateAdapterCode(),
    adapterMessage = message
)

// Numeric part of the "CM_" code, or the enum ordinal when it isn't a number.
private fun ChartboostMediationError.generateAdapterCode(): Int {
    return code.removePrefix("CM_").toIntOrNull() ?: this.ordinal
}
