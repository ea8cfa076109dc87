package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinAd
import java.util.HashMap
import java.util.LinkedList

/**
 * ## PreloadedAds
 *
 * A class that manages preloaded ads.
 */
internal class PreloadedAds {
    private val preloadedAds = HashMap<String, PreloadedAd>()

    /**
     * Enqueues an ad.
     *
     * @param zoneId The zone ID of the ad.
     * @param appLovinAd The ad to enqueue.
     */
    @Synchronized
    fun enqueueAd(zoneId: String, appLovinAd: AppLovinAd) {
        preloadedAds[zoneId]!!.queue.offer(appLovinAd)
    }

    /**
     * Dequeues an ad.
     *
     * @param zoneId The zone ID of the ad.
     * @return The dequeued ad, or null if no ad is available.
     */
    @Synchronized
    fun dequeueAd(zoneId: String): AppLovinAd? {
        return preloadedAds[zoneId]!!.queue.poll()
    }

    /**
     * Checks if there is an ad for the specified zone ID.
     *
     * @param zoneId The zone ID to check.
     * @return True if there is an ad available, false otherwise.
     */
    @Synchronized
    fun hasAd(zoneId: String): Boolean {
        return !preloadedAds[zoneId]!!.queue.isEmpty()
    }

    /**
     * Sets the in-use status of the specified zone ID.
     *
     * @param zoneId The zone ID to set the status for.
     * @return Whether the in-use status was set successfully.
     */
    @Synchronized
    fun setInUse(zoneId: String): Boolean {
        var preloadedAd = preloadedAds[zoneId]

        if (preloadedAd == null) {
            preloadedAd = PreloadedAd(
                false,
                LinkedList()
            )
            preloadedAds[zoneId] = preloadedAd
        }
        if (!preloadedAd.inUse) {
            preloadedAd.inUse = true
            return true
        }
        return false
    }

    /**
     * Sets the not-in-use status of the specified zone ID.
     *
     * @param zoneId The zone ID to set the status for.
     */
    @Synchronized
    fun setNotInUse(zoneId: String) {
        preloadedAds[zoneId]!!.inUse = false
    }
}
