/*
 * Keeps one ad result per placement key in a concurrent map, so several threads can read and write
 * it without outside locking.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S
import java.util.concurrent.ConcurrentHashMap

internal class DefaultGoogleAdsCache<T> : GoogleAdsCache<T> {
    private val entries = ConcurrentHashMap<String, T>()

    /**
     * Logs only when an entry exists; a miss returns null without logging.
     */
    override fun get(placement: String) = entries[placement]
        ?.apply { XMediatorLogger.info(Category.googleC2S) { "Returning cached ad result for $placement" } }

    override fun remove(placement: String): Boolean {
        XMediatorLogger.info(Category.googleC2S) { "Removing ad result for $placement" }
        return entries.remove(placement) != null
    }

    /**
     * Saving again under the same placement overwrites the earlier ad.
     */
    override fun save(placement: String, ad: T) {
        XMediatorLogger.info(Category.googleC2S) { "Storing ad result for $placement" }
        entries[placement] = ad
    }
}
