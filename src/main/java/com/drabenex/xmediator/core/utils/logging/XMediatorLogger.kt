/*
 * Passes each log call to every registered LoggingAppender, together with the unevaluated message
 * lambda. It keeps the latest Metadata and LogConfig and pushes them to the appenders already
 * registered and to any added later. Appenders therefore receive them whether they are added
 * before or after the values are set.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender

object XMediatorLogger {
    /**
     * Being a set, the same appender added twice still gets each message once.
     */
    private val appenders = mutableSetOf<LoggingAppender>()
    private var metadata: Metadata? = null
    private var logConfig: LogConfig? = null

    fun debug(category: Category = Category.Default, message: () -> String) {
        log(category = category, verbosity = Level.DEBUG, message = message)
    }

    fun error(category: Category = Category.Default, message: () -> String) {
        log(category = category, verbosity = Level.ERROR, message = message)
    }

    fun info(category: Category = Category.Default, message: () -> String) {
        log(category = category, verbosity = Level.INFO, message = message)
    }

    fun warning(category: Category = Category.Default, message: () -> String) {
        log(category = category, verbosity = Level.WARN, message = message)
    }

    fun addLoggingAppender(appender: LoggingAppender) {
        metadata?.let { appender.setMetadata(it) }
        // Only appenders that implement LogConfigAware are given the LogConfig.
        logConfig?.let { if (appender is LogConfigAware) appender.setLogConfig(it) }
        appenders.add(appender)
    }

    internal fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
        appenders.forEach { appender -> appender.setMetadata(metadata) }
    }

    fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
        appenders.forEach { appender -> if (appender is LogConfigAware) appender.setLogConfig(logConfig) }
    }

    /**
     * Cached metadata and config are kept, so appenders added after clearing still receive them.
     */
    internal fun clear() {
        appenders.clear()
    }

    private fun log(category: Category, verbosity: Level, message: () -> String) {
        // With no appenders, nothing is logged and the message lambda never runs.
        appenders.forEach {
            it.sendLog(
                category = category,
                level = verbosity,
                message = message
            )
        }
    }
}
