package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.weldedor.android.xmediator.core.internal.LoadResult

/**
 * Name of the network whose instance filled the waterfall, if any.
 */
internal fun LoadResult.getNetworkName(): String? =
    instances.filterIsInstance<InstanceResult.Success>().firstOrNull()?.networkName
