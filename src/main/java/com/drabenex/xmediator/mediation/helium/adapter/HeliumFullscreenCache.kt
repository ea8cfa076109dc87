/*
 * Holds loaded fullscreen ads for the whole process, keyed by placement, each with its price and
 * load id. A ConcurrentHashMap lets threads put, get and remove entries at the same time. put
 * overwrites any earlier entry for the placement, and get leaves the entry in place.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal object HeliumFullscreenCache {

    data class FullscreenCached(
        val fullscreen: ChartboostMediationFullscreenAd,
        val price: Double,
        val loadId: String?
    )

    private val cache: ConcurrentMap<String, FullscreenCached> = ConcurrentHashMap()

    fun get(placement: String): FullscreenCached? = cache[placement]?.also {
        XMediatorLogger.info(Category.helium) { "Returning cached ad result for $placement" }
    }

    fun put(placement: String, ad: FullscreenCached) {
        XMediatorLogger.info(Category.helium) { "Storing ad result for $placement" }
        cache[placement] = ad
    }

    /**
     * Unlike the banner cache, this returns nothing, so callers can't tell whether an entry
     * existed; removing an absent placement changes nothing.
     */
    fun remove(placement: String) {
        XMediatorLogger.info(Category.helium) { "Removing ad result for $placement" }
        cache.remove(placement)
    }
}
