/*
 * Defines the sink contract loggers write to, where each entry has a category, a level and a
 * message built lazily.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata

internal typealias LogMessage = () -> String

interface LoggingAppender {

    fun sendLog(category: Category, level: Level, message: LogMessage)

    /**
     * Defaults to a no-op, so appenders need not handle metadata.
     */
    fun setMetadata(metadata: Metadata) = Unit
}
