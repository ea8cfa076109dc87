// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.rendering.sdk

import android.content.Context

/** Holds the application context the SDK's managers work with. */
class ManagersResolver private constructor() {
    @Volatile
    internal var context: Context? = null
        private set

    fun prepare(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = ManagersResolver()

        fun getInstance(): ManagersResolver = instance
    }
}
