// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.api.rendering.pluginrenderer

import org.prebid.mobile.api.rendering.PrebidRenderer

/** The renderers the SDK may render bids with, by name. */
class PrebidMobilePluginRegister private constructor() {
    private val plugins = mutableMapOf<String, PrebidRenderer>()

    @Synchronized
    fun registerPlugin(renderer: PrebidRenderer) {
        plugins[renderer.name] = renderer
    }

    companion object {
        private val instance = PrebidMobilePluginRegister()

        fun getInstance(): PrebidMobilePluginRegister = instance
    }
}
