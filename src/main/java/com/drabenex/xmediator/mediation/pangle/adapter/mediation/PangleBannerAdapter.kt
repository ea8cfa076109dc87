/*
 * Wraps the Pangle banner SDK behind the mediation BannerAdapter contract. load() requests a
 * banner for the placement id, sized from the constructor's BannerSize. The load callback either
 * reports the SDK error to loadListener or keeps the returned ad, exposes its bannerView through
 * view, attaches an interaction listener and signals onLoaded. Show, click and dismiss events from
 * the SDK are forwarded to showListener, and destroy() releases the ad and clears view.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleBannerAdapter(
    private val pangleLoadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    /**
     * Set only by a successful load; while it is null, destroy() has no SDK ad to release.
     */
    private var bannerAd: PAGBannerAd? = null
    private val tag = "Banner"

    override fun load() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad" }
        PAGBannerAd.loadAd(pangleLoadParams.placementId, PAGBannerRequest(getBannerSize()), makeAdLoadListener())
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onDestroy" }
        bannerAd?.destroy()
        view = null
    }

    /**
     * Width and height pass through unchanged, so a 320x50 BannerSize becomes PAGBannerSize(320,
     * 50).
     */
    private fun getBannerSize(): PAGBannerSize {
        return PAGBannerSize(bannerSize.width, bannerSize.height)
    }

    /**
     * A fresh listener object is built for each load() call.
     */
    private fun makeAdLoadListener() = object : PAGBannerAdLoadListener {

        override fun onError(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, reason = message))
        }

        override fun onAdLoaded(ad: PAGBannerAd) {
            XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
            // The interaction listener is attached before onLoaded, so events that occur once the
            // host displays view are already forwarded.
            ad.setAdInteractionListener(interactionListener())
            // view and bannerAd are assigned before loadListener is notified, so the host can read
            // view inside onLoaded.
            view = ad.bannerView
            bannerAd = ad
            loadListener?.onLoaded()
        }
    }

    private fun interactionListener() = object : PAGBannerAdInteractionListener {

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
