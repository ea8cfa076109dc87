/*
 * Contract to show an ad in an Activity, query readiness, and report through a listener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

internal interface Showable {
    var showListener: AdapterShowListener?

    fun show(activity: Activity)
    fun isReady(): Boolean
}
