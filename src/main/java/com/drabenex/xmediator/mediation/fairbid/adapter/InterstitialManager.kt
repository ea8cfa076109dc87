/*
 * Provides the single shared instance of InterstitialManagerImp for the adapter.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

internal object InterstitialManager : InterstitialManagerImp()
