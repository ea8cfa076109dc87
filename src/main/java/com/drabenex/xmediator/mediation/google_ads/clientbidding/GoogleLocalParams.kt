/*
 * Keys for the placement ID, adapter and sub-network name in a bid response's local params.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

internal object GoogleLocalParams {
    const val KEY_PLACEMENT_ID = "google-placement-id"
    const val KEY_AD = "google-ad"
    const val KEY_SUB_NETWORK_NAME = "sub-network-name"
}
