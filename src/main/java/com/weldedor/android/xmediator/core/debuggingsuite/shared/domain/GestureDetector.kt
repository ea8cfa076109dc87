package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Watches for the gesture that brings up the debugging suite over the app.
 */
internal interface GestureDetector {
    fun start(activityWeakReference: WeakReference<Activity>)
}
