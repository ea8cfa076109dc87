/*
 * Map keys that ParamParser reads for the placement, the cached ad and the sub-network name.
 */
package com.drabenex.xmediator.mediation.helium.utils

object LocalParamsKey {
    const val PLACEMENT_ID = "placement_id"
    const val CACHE_AD = "cached_ad"
    const val SUB_NETWORK_NAME = "sub_network_name"
}
