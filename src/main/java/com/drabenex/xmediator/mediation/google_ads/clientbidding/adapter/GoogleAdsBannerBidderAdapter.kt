/*
 * Exposes a prebid Google banner, held by GoogleAdsBannerBiddableAd, as a BannerAdapter. The
 * listeners, the impression flag and the view are delegated properties, so every read and write
 * goes straight to the biddable ad. load() requests nothing from the network. When a cache is
 * present it first consumes this placement's entry. It then reports loaded or failed depending on
 * whether the biddable ad already holds a view that is not attached.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsBannerBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.CachedBanner
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.googleC2S

internal class GoogleAdsBannerBidderAdapter(
    private val placementId: String,
    private val subNetworkName: String?,
    private val biddableAd: GoogleAdsBannerBiddableAd,
    private val cache: GoogleAdsCache<CachedBanner>?,
) : BannerAdapter {

    /**
     * Because of the delegation, the biddable ad owns the listener state, and a listener set on
     * this adapter is the one the biddable ad sees.
     */
    override var loadListener: LoadableListener? by biddableAd::loadListener
    override var showListener: AdapterShowListener? by biddableAd::showListener
    override var networkImpressionAware: Boolean by biddableAd::networkImpressionAware
    override var view: View? by biddableAd::view

    override fun destroy() {
        biddableAd.destroy()
    }

    /**
     * The cache entry is removed before the view checks run, so a load that then fails because the
     * view is missing or attached has still used up the entry.
     */
    override fun load() {
        // A cached bid can only be consumed once
        if (cache != null && !cache.remove(placementId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_USED"
                )
            )
            return
        }

        if (biddableAd.view != null) {
            // An attached view counts as a failure only when a cache is in use; with no cache, an
            // attached view still reports loaded.
            if (cache != null && biddableAd.view?.parent != null) {
                XMediatorLogger.warning(
                    Category.googleC2S
                ) { "Attempted to show already attached banner." }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = "ALREADY_ATTACHED"
                    )
                )
                return
            }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = subNetworkName
                )
            )
        } else {
            XMediatorLogger.error(
                Category.googleC2S
            ) { "Banner biddable ad view is null." }
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

}
