/*
 * Ties one Banner to a placement id and forwards its click, impression and load callbacks to the
 * shared BannerEventNotifier, tagged with that id; failed loads are not passed on.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

class BannerWrapper(
    private val eventNotifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner
) {
    val view: View
        get() = banner.view

    /**
     * The listener is set in the constructor, so it is in place before load() can be called on
     * this wrapper.
     */
    init {
        banner.listener = object : Banner.Listener {
            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                // Do nothing
            }

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }

            override fun onLoaded(loadResult: LoadResult) {
                eventNotifier.onLoaded(placementId, loadResult)
            }
        }
    }

    fun load() = banner.load()
}
