/*
 * Holds loaded Helium banners for the whole process, keyed by placement, each with its price,
 * winning bid info and load id. A ConcurrentHashMap backs it so threads can put, read and remove
 * entries at the same time. put replaces any earlier entry for a placement, and get leaves the
 * entry in place.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.helium
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal object HeliumBannerCache {

    data class BannerCached(
        val banner: HeliumBannerAd,
        val price: Double,
        val winningBidInfo: Map<String, String>,
        val loadId: String?
    )

    private val cache: ConcurrentMap<String, BannerCached> = ConcurrentHashMap()

    fun get(placement: String): BannerCached? = cache[placement]?.also {
        XMediatorLogger.info(Category.helium) { "Returning cached ad result for $placement" }
    }

    fun put(placement: String, ad: BannerCached) {
        XMediatorLogger.info(Category.helium) { "Storing ad result for $placement" }
        cache[placement] = ad
    }

    /**
     * The boolean tells whether an entry existed; HeliumBannerAdapter.load uses a false result to
     * refuse reuse.
     */
    fun remove(placement: String): Boolean {
        XMediatorLogger.info(Category.helium) { "Removing ad result for $placement" }
        return cache.remove(placement) != null
    }
}
