/*
 * Stores, fetches and removes one ad per placement key.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.cache

interface GoogleAdsCache<T> {
    fun get(placement: String): T?
    fun remove(placement: String): Boolean
    fun save(placement: String, ad: T)
}
