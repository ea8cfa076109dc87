/*
 * Writes each log entry to Android's Logcat, picking the Log priority from the level and tagging
 * it with the category; the message lambda runs only for the four handled levels.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class LocalLoggingAppender : LoggingAppender {
    override fun sendLog(category: Category, level: Level, message: () -> String) {
        when (level) {
            Level.DEBUG -> Log.d("[XMed:$category]", message())
            Level.INFO -> Log.i("[XMed:$category]", message())
            Level.WARN -> Log.w("[XMed:$category]", message())
            Level.ERROR -> Log.e("[XMed:$category]", message())
            else -> {}
        }
    }

    /**
     * All instances compare equal and share one hash, so a set holds at most one.
     */
    override fun equals(other: Any?) = this === other || javaClass == other?.javaClass
    override fun hashCode() = javaClass.hashCode()

    companion object
}
