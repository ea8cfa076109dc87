/*
 * Provides the single shared instance of RewardedManagerImp for the adapter.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

internal object RewardedManager : RewardedManagerImp()
