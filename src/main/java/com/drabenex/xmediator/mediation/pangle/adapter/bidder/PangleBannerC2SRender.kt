/*
 * Wraps an already loaded Pangle banner as a BannerAdapter for display. load reports the win price
 * to Pangle, signals that the ad is loaded, attaches interaction callbacks and exposes the SDK's
 * banner view. Show, click and dismiss events from Pangle are forwarded to whatever showListener
 * is set when they fire.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleBannerC2SRender(private val bannerAd: PAGBannerAd) : BannerAdapter {

    override var view: View? = null
    override var networkImpressionAware: Boolean = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override fun destroy() {
        bannerAd.destroy()
    }

    override fun load() {
        // Reports the same mediaExtraInfo price the bidder read to Pangle as the winning price,
        // and a missing or non-Double price is passed as null.
        bannerAd.win(bannerAd.mediaExtraInfo["price"] as? Double)
        loadListener?.onLoaded()
        bannerAd.adInteractionListener = interactionListener()
        // view stays null until load runs, so callers must call load before reading it.
        view = bannerAd.bannerView
    }

    private fun interactionListener() =
        object : PAGBannerAdInteractionListener {

            // showListener is read at event time, so a listener assigned after load still gets
            // events, and while it is null the events are dropped.
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
                showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
                showListener?.onDismissed()
            }
        }

    private val tag = "Banner"
}
