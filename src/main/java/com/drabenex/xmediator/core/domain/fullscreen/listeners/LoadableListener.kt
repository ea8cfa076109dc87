/*
 * Receives an adapter's load outcome; the two shorter onLoaded overloads build an AdapterLoadInfo
 * and delegate, so implementers override only onLoaded(loadInfo) and onFailedToLoad.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal interface LoadableListener {
    fun onLoaded(loadInfo: AdapterLoadInfo)

    fun onLoaded(creativeId: String?) = onLoaded(AdapterLoadInfo(creative = creativeId))

    fun onLoaded() = onLoaded(AdapterLoadInfo())

    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
