/*
 * Loads and renders a Prebid Mobile banner for the mediation layer. load() resolves ad parameters
 * asynchronously from the load params and banner size. On success it builds a DisplayView wired to
 * the shared DisplayViewListener and exposes it as view, and the listener forwards SDK callbacks
 * to loadListener and showListener. A load can fail either in parameter resolution or through the
 * SDK's onAdFailed; both are reported through onFailedToLoad.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.DisplayView
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener

internal class PrebidMobileBannerAdapter(
    private val loadParams: PrebidMobileLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize,
    internal val logTag: String
) : BannerAdapter {

    /**
     * Typed as DisplayView so destroy() can call its destroy method; view holds the same instance
     * as a plain View.
     */
    private var bannerView: DisplayView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because onAdDisplayed forwards the network's impression to
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * One listener instance, created with the adapter, is handed to each DisplayView that load()
     * builds.
     */
    private val listener = object : DisplayViewListener {
        override fun onAdLoaded() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onAdDisplayed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onAdDisplayed" }
            showListener?.onNetworkImpression()
        }

        override fun onAdFailed(exception: AdException) {
            XMediatorLogger.warning(Category.prebidMobile) { "$logTag onAdFailed with error: ${exception.message}" }
            // exception.message may be null, in which case the error carries no reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = exception.message)
            )
        }

        override fun onAdClicked() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdClosed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onAdClosed" }
            showListener?.onDismissed()
        }
    }

    override fun load() {
        PrebidMobileParams.createFrom(
            loadParams = loadParams,
            width = bannerSize.width,
            height = bannerSize.height,
            isBanner = true
        ) { result ->
            when (result) {
                is Either.Success -> {
                    XMediatorLogger.info(Category.prebidMobile) { "$logTag onAdmResolved" }
                    val params = result.value

                    // No onLoaded call happens here; loading success is reported only when
                    // listener.onAdLoaded fires.
                    bannerView = DisplayView(
                        context,
                        listener,
                        params.adUnitConfiguration,
                        params.bidResponse
                    )

                    view = bannerView
                }
                is Either.Error -> {
                    XMediatorLogger.warning(Category.prebidMobile) {
                        "$logTag onFailedToResolveAdm with error: ${result.error}"
                    }
                    // result.error is passed through unchanged, so the caller sees the resolution
                    // failure rather than an SDK error.
                    loadListener?.onFailedToLoad(result.error)
                }
            }
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onDestroy" }
        bannerView?.destroy()
        // Cleared so the view property no longer exposes the destroyed DisplayView.
        view = null
    }
}
