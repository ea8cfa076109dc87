/*
 * Caches a bidder token from an injectable provider function: fetchBidderToken returns null until
 * initialize stores a context, then asks the provider once and reuses the result.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import android.content.Context
import com.facebook.ads.BidderTokenProvider
import java.util.concurrent.atomic.AtomicReference

internal class BidderTokenProviderCache(
    private val getBidderToken: (context: Context) -> String = BidderTokenProvider::getBidderToken
) {
    private val bidderToken = AtomicReference<String?>(null)
    private var applicationContext: Context? = null

    fun initialize(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    suspend fun fetchBidderToken(): String? = applicationContext?.run {
        // Without a cached value, the provider gets the stored context.
        val value = bidderToken.get()
            ?: getBidderToken(this)

        bidderToken.set(value)
        return@run value
    } ?: run {
        return@run null
    }
}
