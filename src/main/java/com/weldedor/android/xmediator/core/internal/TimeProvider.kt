package com.weldedor.android.xmediator.core.internal

/**
 * The wall clock, in milliseconds since the epoch.
 */
internal class TimeProvider {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
