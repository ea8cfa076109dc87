/*
 * Builds the load log message, with detail appended directly after placement and no separator.
 */
package com.drabenex.xmediator.core.api

internal class BannerLogLoadClosure(
    private val placement: String,
    private val detail: String,
) : () -> String {
    override fun invoke(): String = "Called Banner#load() $placement$detail"
}
