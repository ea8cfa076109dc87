/*
 * Writes a debug log line made of the message followed by the adapter's simple class name in
 * parentheses.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object AdapterInvocationLogger {
    fun logInvocation(message: String, adapter: Any) {
        XMediatorLogger.debug { "$message (${adapter.javaClass.simpleName})" }
    }
}
