/*
 * Callback that reports the already-used load error through the banner's
 * notifyLoadErrorAlreadyUsed.
 */
package com.drabenex.xmediator.core.api

internal class BannerStateMachineClosure(
    private val banner: Banner
) : () -> Unit {
    override fun invoke() {
        banner.notifyLoadErrorAlreadyUsed()
    }
}
