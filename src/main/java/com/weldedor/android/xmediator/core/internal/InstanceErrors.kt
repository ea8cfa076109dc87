package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Translates an adapter's load failure into the public InstanceError, with one case for each.
 * RequestFailed keeps its adapter code, error name and reason, Skipped keeps its reason, and
 * InvalidConfiguration passes the error's message.
 */
internal fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(adapterCode, errorName, reason)
    AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
    AdapterLoadError.Timeout -> InstanceError.Timeout
    AdapterLoadError.Initialization -> InstanceError.InitializationFailed
    AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration(message)
    AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
    AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
    AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
    is AdapterLoadError.Skipped -> InstanceError.Skipped(reason)
    AdapterLoadError.Unexpected -> InstanceError.Unexpected
}
