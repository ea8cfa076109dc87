/*
 * Declares one hook through which a component receives a LogConfig.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.domain.papertrail.LogConfig

interface LogConfigAware {
    fun setLogConfig(logConfig: LogConfig)
}
