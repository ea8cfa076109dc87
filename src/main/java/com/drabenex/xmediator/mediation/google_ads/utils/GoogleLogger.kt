/*
 * Wraps XMediatorLogger for one category and prefixes every message with identifiers taken from
 * the load parameters. Instances come only from buildLogger, which uses the google category unless
 * told otherwise. Each level method passes on a lazy lambda, so the prefix and the message text
 * are built only if XMediatorLogger evaluates that lambda.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams

class GoogleLogger private constructor(
    private val category: Category,
    private val uuid: String?,
    private val partnerName: String?,
    private val iid: String?
) {

    companion object {
        fun buildLogger(params: GoogleLoadParams, category: Category = Category.google): GoogleLogger {
            return GoogleLogger(category, params.uuid, params.partnerName, params.iid)
        }
    }

    fun debug(message: () -> String) {
        XMediatorLogger.debug(category) { buildMessage(message()) }
    }

    fun info(message: () -> String) {
        XMediatorLogger.info(category) { buildMessage(message()) }
    }

    fun warning(message: () -> String) {
        XMediatorLogger.warning(category) { buildMessage(message()) }
    }

    fun error(message: () -> String) {
        XMediatorLogger.error(category) { buildMessage(message()) }
    }

    /**
     * Null identifiers are skipped. For example, uuid "a1", partnerName "P", a null iid and the
     * message "loaded" give "(a1) P loaded".
     */
    private fun buildMessage(message: String): String {
        return buildString {
            uuid?.let { append("($it) ") }
            partnerName?.let { append("$it ") }
            iid?.let { append("(iid:$it) ") }
            append(message)
        }
    }
}
