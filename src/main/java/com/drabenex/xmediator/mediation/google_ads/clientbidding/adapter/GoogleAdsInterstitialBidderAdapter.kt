/*
 * Wraps a prebid GoogleAdsInterstitialBiddableAd as an InterstitialAdapter, delegating the show
 * listener, readiness, show and destroy to it. onLoad() accepts the bid when there is no cache or
 * when the cache still holds an entry for placementId. It reports loaded only if the biddable ad
 * is ready, then removes the entry so that a second load of the same placement fails with
 * ALREADY_USED.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsInterstitialBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S

internal class GoogleAdsInterstitialBidderAdapter(
    private val placementId: String,
    private val biddableAd: GoogleAdsInterstitialBiddableAd,
    private val subNetworkName: String?,
    private val cache: GoogleAdsCache<BidderAdapterResponse>?
) : InterstitialAdapter() {

    override var showListener: AdapterShowListener? by biddableAd::showListener

    override val isReady: Boolean
        get() = biddableAd.isReady

    override fun onDestroy() {
        biddableAd.destroy()
    }

    override fun onLoad() {
        // With cache null, the first operand is null and the second decides, so the bid is
        // accepted. With a cache, a second onLoad after the entry was removed makes get return
        // null, and the else branch runs.
        if (cache?.get(placementId) != null || cache == null) {
            if (biddableAd.isReady) {
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        subNetwork = subNetworkName
                    )
                )
            } else {
                XMediatorLogger.error(Category.googleC2S) { "Interstitial biddable ad view is not ready." }
                loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
            }
        } else {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_USED"
                )
            )
            return
        }
        // Both inner branches reach this line, so the entry is removed even when the ad was not
        // ready.
        cache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        biddableAd.show(activity)
    }
}
