/*
 * Wraps a Helium banner that has already been built so it meets the mediation BannerAdapter
 * contract. load() first runs reuse checks, but only when banner caching is on. It then routes the
 * banner's click and impression callbacks to showListener, sets the banner as view and reports
 * success at once. loadListener must be set before load() runs, because load() reads it right
 * away.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.view.View
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.BannerParams
import com.drabenex.xmediator.mediation.helium.utils.helium

internal class HeliumBannerAdapter(params: BannerParams) : BannerAdapter {

    private val bannerAd: HeliumBannerAd = params.ad
    private val placementId = params.placementId
    private val subNetworkName = params.subNetworkName
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = true
    private val tag = "Banner"

    /**
     * Returns null when cacheBannerEnabled is off, and then load() skips both reuse checks.
     */
    private fun getCache(): HeliumBannerCache? =
        if (XMediatorHeliumMediationNetwork.cacheBannerEnabled) HeliumBannerCache else null

    override fun load() {
        getCache()?.let { cache ->
            if (!cache.remove(placementId)) {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = "ALREADY_USED"
                    )
                )
                return
            }
        }
        // With caching on, a banner that still has a parent is rejected, because an Android View
        // can be attached to only one parent at a time.
        if (getCache() != null && bannerAd.parent != null) {
            XMediatorLogger.warning(Category.helium) { "Attempted to show already attached banner." }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_ATTACHED"
                )
            )
            return
        }

        // Each callback reads showListener when it fires, so a listener set after load() still
        // gets clicks and impressions.
        bannerAd.setHeliumBannerAdListener(object : HeliumBannerAdListener {
            override fun onAdClicked(placementName: String) {
                XMediatorLogger.debug(Category.helium) { "$tag: onAdClicked" }
                showListener?.onClicked()
            }

            // Forwarding this matches networkImpressionAware being true.
            override fun onAdImpressionRecorded(placementName: String) {
                XMediatorLogger.debug(Category.helium) { "$tag: onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }

            override fun onAdCached(
                placementName: String,
                loadId: String,
                winningBidInfo: Map<String, String>,
                error: ChartboostMediationAdException?
            ) = Unit // not used for banner displays
        })

        // No request is made here: the banner taken from params is exposed as is and reported as
        // loaded.
        view = bannerAd
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = subNetworkName))
    }

    override fun destroy() {
        // Only the wrapped Helium banner is released; view and the cache are left as they are.
        bannerAd.destroy()
    }
}
