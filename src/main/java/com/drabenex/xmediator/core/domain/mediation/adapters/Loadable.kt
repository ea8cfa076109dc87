/*
 * Contract to load and destroy an ad, with a settable load listener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

internal interface Loadable {
    fun load()
    fun destroy()
    var loadListener: LoadableListener?
}
