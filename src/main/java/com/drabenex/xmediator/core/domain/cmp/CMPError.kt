/*
 * Errors from the consent platform: a failed privacy form or a failed consent update, each with a
 * code and an optional message.
 */
package com.drabenex.xmediator.core.domain.cmp

sealed class CMPError {
    abstract val code: Int
    abstract val message: String?

    data class ShowPrivacyFormFailed(override val code: Int, override val message: String?) : CMPError()

    data class RequirementsUpdateFailed(override val code: Int, override val message: String?) : CMPError()
}
