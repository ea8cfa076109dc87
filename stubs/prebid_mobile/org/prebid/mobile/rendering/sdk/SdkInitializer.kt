// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.rendering.sdk

import android.content.Context

enum class InitializationStatus { SUCCEEDED, FAILED }

fun interface SdkInitializationListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object SdkInitializer {
    /** Initialises on the calling thread: it succeeds once the managers are prepared with this app's context. */
    fun initSync(context: Context, listener: SdkInitializationListener) {
        val prepared = ManagersResolver.getInstance().context
        val initialized = prepared != null && prepared.packageName == context.packageName
        listener.onInitializationComplete(if (initialized) InitializationStatus.SUCCEEDED else InitializationStatus.FAILED)
    }
}
