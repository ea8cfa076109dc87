/*
 * Loads and hosts a Fyber banner for the mediation layer. load() creates an ad spot, adds a view
 * unit controller, exposes an empty FrameLayout as the banner view and then requests an ad. On
 * success the request listener binds the controller into that layout and reports through
 * loadListener. It also attaches an events listener that forwards impressions, clicks,
 * expand/collapse and display errors to showListener. destroy() releases whatever load() managed
 * to create.
 */
package com.drabenex.xmediator.mediation.fyber

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.InneractiveUserConfig

internal class FyberBannerAdapter(
    private val fyberLoadParams: FyberLoadParams,
    private val applicationContext: Context,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    private lateinit var spot: InneractiveAdSpot
    private lateinit var controller: InneractiveAdViewUnitController

    /**
     * Order matters: the spot must exist before the controller is added to it, and view must be
     * set before the success callback casts it and binds into it.
     */
    override fun load() {
        createSpot()
        createController()
        view = getViewGroup()
        performAdRequest()
    }

    /**
     * These guards let destroy() run before load(), or after a load that threw part-way, without
     * touching uninitialized lateinit properties.
     */
    override fun destroy() {
        if (::spot.isInitialized) {
            spot.destroy()
        }
        if (::controller.isInitialized) {
            controller.destroy()
        }
    }

    private fun getViewGroup(): ViewGroup = FrameLayout(applicationContext)

    private fun createController() {
        controller = InneractiveAdViewUnitController()
        spot.addUnitController(controller)
    }

    private fun createSpot() {
        spot = InneractiveAdSpotManager.get().createSpot()
    }

    private fun performAdRequest() {
        // The listener is set before requestAd, so the request's result always has a receiver.
        spot.setRequestListener(FyberLoadListener())
        spot.requestAd(buildAdRequest())
    }

    /**
     * Keywords are added only when present, and the user params are always a fresh default
     * InneractiveUserConfig.
     */
    private fun buildAdRequest(): InneractiveAdRequest = InneractiveAdRequest(fyberLoadParams.spotId)
        .also {
            it.setUserParams(InneractiveUserConfig())
            fyberLoadParams.keywords?.let { keywords -> it.setKeywords(keywords) }
        }

    inner class FyberAdViewEventsListener : InneractiveAdViewEventsListener {
        override fun onAdImpression(adSpot: InneractiveAdSpot?) {
            showListener?.onNetworkImpression()
        }

        override fun onAdResized(adSpot: InneractiveAdSpot?) {
            // No notification for fyber
        }

        /**
         * Expanding and opening an external app both report onShowed, so showListener may receive
         * it more than once per banner.
         */
        override fun onAdExpanded(adSpot: InneractiveAdSpot?) {
            showListener?.onShowed()
        }

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
            // No notification for fyber
        }

        override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {
            showListener?.onDismissed()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot?) {
            showListener?.onClicked()
        }

        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
            showListener?.onShowed()
        }

        override fun onAdEnteredErrorState(
            adSpot: InneractiveAdSpot?,
            error: InneractiveUnitController.AdDisplayError,
        ) {
            XMediatorLogger.warning(category = Category.fyber) { "onAdEnteredErrorState: error ${error.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }
    }

    inner class FyberLoadListener : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            // The events listener is attached to the spot's selected controller before the
            // readiness check, so it is installed even when the load is then reported as failed.
            spot.selectedUnitController.eventsListener = FyberAdViewEventsListener()
            if (spot.isReady) {
                // load() always sets view to a FrameLayout before requesting, so this cast holds.
                controller.bindView(view as ViewGroup)
                loadListener?.onLoaded()
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "SPOT_NOT_READY"))
            }
        }

        override fun onInneractiveFailedAdRequest(
            adSpot: InneractiveAdSpot,
            error: InneractiveErrorCode,
        ) {
            // The SDK error code's enum name becomes the failure reason, for example the
            // constant's name as written in InneractiveErrorCode.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = error.name))
        }
    }
}
