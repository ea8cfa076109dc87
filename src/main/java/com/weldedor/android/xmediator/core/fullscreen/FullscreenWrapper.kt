/*
 * Common contract that lets fullscreen code load, check, show and destroy one wrapped ad.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity

interface FullscreenWrapper<T> {

    val ad: T?

    fun destroy()

    fun isReady(): Boolean

    fun load()

    fun show(activity: Activity)
}
