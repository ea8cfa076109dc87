package com.drabenex.xmediator.core.domain.papertrail

/**
 * Remote logging settings handed to the appenders that send logs away.
 */
class LogConfig
