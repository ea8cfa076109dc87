/*
 * Keeps one banner wrapper per placement id in a concurrent map and exposes manual reloading and
 * the wrapper's view for that id. The wrapper is built and loaded by the first create call for a
 * placement. Load and getView only find it after that: before create, they log a warning and do
 * nothing or return null. Listeners are only passed on to the injected event notifier, and this
 * class never calls them itself.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

class BannerAds(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory
) {

    /**
     * Entries are added only by create and never removed here, so each placement id can be created
     * once for the life of this instance.
     */
    private val wrappers: ConcurrentHashMap<String, BannerWrapper> = ConcurrentHashMap()

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { "Called #addListener: $listener" }
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { "Called #removeListener: $listener" }
        eventNotifier.removeListener(listener)
    }

    fun create(placementId: String, size: Banner.Size) {
        XMediatorLogger.info(Category.bannerAds) { "Creating with placementId $placementId, size: $size" }
        // A repeated create for the same id is ignored even if the size differs, so the first
        // wrapper and its size stay in place.
        if (wrappers[placementId] != null) {
            XMediatorLogger.warning(Category.bannerAds) { "Duplicate creation of banner with placementId $placementId" }
            return
        }
        // The wrapper starts loading right after it is built, so the caller does not need to call
        // load after create.
        val wrapper = bannerWrapperFactory.create(placementId, size)
        wrapper.load()
        wrappers[placementId] = wrapper
    }

    fun load(placementId: String) {
        // When the toggle is off, the whole call is a silent no-op: nothing is logged and nothing
        // is loaded, even for unknown ids.
        if (XMediatorToggles.isAllowBannerReloadingEnabled) {
            XMediatorLogger.info(Category.bannerAds) { "Manual load with placementId $placementId" }
            val wrapper = wrappers[placementId]
            if (wrapper == null) {
                XMediatorLogger.warning(Category.bannerAds) {
                    "Can't load banner with placementId $placementId that was not requested"
                }
                return
            }
            wrapper.load()
        }
    }

    fun getView(placementId: String): View? {
        XMediatorLogger.debug(Category.bannerAds) { "Called #getView of banner with placementId $placementId" }
        val wrapper = wrappers[placementId]
        if (wrapper == null) {
            XMediatorLogger.warning(Category.bannerAds) {
                "Can't get view of banner with placementId $placementId that was not requested"
            }
        }
        // Yields null for a placement that was never created; otherwise it returns whatever the
        // wrapper's view holds.
        return wrapper?.view
    }

    /**
     * Only onImpression must be implemented, because onLoaded and onClicked default to doing
     * nothing.
     */
    interface Listener {
        fun onLoaded(
            placementId: String,
            loadResult: LoadResult
        ) = Unit

        fun onImpression(
            placementId: String,
            impressionData: ImpressionData
        )

        fun onClicked(placementId: String) = Unit
    }
}

/**
 * Each access builds a new Category named BannerAds, and the property is visible only inside this
 * file.
 */
private val Category.Companion.bannerAds: Category
    get() = Category("BannerAds")
