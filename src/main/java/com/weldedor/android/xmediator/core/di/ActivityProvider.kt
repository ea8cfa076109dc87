/*
 * Tracks the foreground activity as lifecycle callbacks: update seeds it from startWith and each
 * resume replaces it, while every other callback does nothing.
 */
package com.weldedor.android.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The activity the app shows now: the last one resumed, else the one the SDK was started with.
 */
class ActivityProvider internal constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * A weak reference, so a finished activity can still be garbage collected.
     */
    private var current = WeakReference<Activity>(null)

    internal fun update(activity: Activity) {
        current = WeakReference(activity)
    }

    /**
     * Throws IllegalStateException when nothing was recorded or the activity has been collected.
     */
    fun provide(): Activity = checkNotNull(current.get()) { "No activity: call XMediatorAds.startWith first" }

    override fun onActivityResumed(activity: Activity) = update(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
