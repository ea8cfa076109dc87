/*
 * Provides the fixed log message for when the banner view is visible and the banner resumes.
 */
package com.drabenex.xmediator.core.api

internal object BannerResumeClosure : () -> String {
    override fun invoke(): String = "Banner view visible. Resuming banner."
}
