/*
 * Caches a bidder token from the injected lookup, by default BidManager's buyer UID. Until
 * initialize stores a context, fetchBidderToken returns null without any lookup.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager
import java.util.concurrent.atomic.AtomicReference

internal class BidderTokenProviderCache(
    private val getBidderToken: (Context) -> String? = BidManager::getBuyerUid
) {
    private var applicationContext: Context? = null
    private val bidderToken = AtomicReference<String?>(null)

    fun initialize(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    suspend fun fetchBidderToken(): String? {
        val appContext = applicationContext ?: return null

        // Reuse the cached token; only query the SDK when none is cached yet
        val token = bidderToken.get() ?: getBidderToken(appContext)
        // Storing a null result leaves the cache empty, so the next call queries the SDK again.
        bidderToken.set(token)
        return token
    }
}
