/*
 * Events an adapter reports about a shown ad; the network's own impression has a callback of its
 * own.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal interface AdapterShowListener {
    fun onShowed()
    fun onNetworkImpression()
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(adapterShowError: AdapterShowError)
}
