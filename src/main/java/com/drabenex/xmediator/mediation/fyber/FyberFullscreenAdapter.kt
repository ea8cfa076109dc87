/*
 * Wraps a Fyber full-screen ad spot as a rewarded adapter. onLoad creates a spot, attaches a
 * full-screen controller that carries the reward listener, then requests an ad for the configured
 * spot id; FyberLoadListener forwards the result to loadListener. onShowed installs
 * FyberPresentListener on the controller before showing, so impression, click, dismissal and
 * display errors reach showListener. onDestroy tears down whichever of spot and controller were
 * created.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class FyberFullscreenAdapter(
    private val fyberLoadParams: FyberLoadParams
) : RewardedAdapter() {

    private lateinit var spot: InneractiveAdSpot
    private lateinit var controller: InneractiveFullscreenUnitController

    /**
     * Reads the lateinit spot directly, so onLoad must have run before this is called.
     */
    override fun isReady(): Boolean = spot.isReady

    override fun onLoad() {
        // Order matters: createController calls spot.addUnitController, so the spot must exist
        // first, and the controller is attached before requestAd is issued.
        createSpot()
        createController()
        performAdRequest()
    }

    override fun onShowed(activity: Activity) {
        // The events listener is set only here, so presentation callbacks reach showListener only
        // once a show has been attempted.
        controller.eventsListener = FyberPresentListener()
        controller.show(activity)
    }

    override fun onDestroy() {
        // The isInitialized guards let onDestroy run after onLoad never ran or stopped early,
        // without touching unset lateinit fields.
        if (::spot.isInitialized) {
            spot.destroy()
        }
        if (::controller.isInitialized) {
            // Detaches the reward listener before the controller is destroyed.
            controller.rewardedListener = null
            controller.destroy()
        }
    }

    private fun createController() {
        controller = InneractiveFullscreenUnitController()
        controller.rewardedListener = FyberRewardListener()
        spot.addUnitController(controller)
    }

    private fun createSpot() {
        spot = InneractiveAdSpotManager.get().createSpot()
    }

    private fun performAdRequest() {
        spot.setRequestListener(FyberLoadListener())
        spot.requestAd(buildAdRequest())
    }

    private fun buildAdRequest(): InneractiveAdRequest {
        val request = InneractiveAdRequest(fyberLoadParams.spotId)
        // Null optional values leave the request's own defaults untouched; only values that are
        // present are set.
        fyberLoadParams.keywords?.also { request.keywords = it }
        fyberLoadParams.muteVideo?.also {
            request.setMuteVideo(it)
        }
        return request
    }

    inner class FyberRewardListener : InneractiveFullScreenAdRewardedListener {
        override fun onAdRewarded(adSpot: InneractiveAdSpot) {
            rewardListener?.onEarnReward()
        }
    }

    inner class FyberLoadListener : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            loadListener?.onLoaded()
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, error: InneractiveErrorCode) {
            // The SDK error code's enum name becomes the failure reason string.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = error.name))
        }
    }

    inner class FyberPresentListener : InneractiveFullscreenAdEventsListener {
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            // A single SDK impression callback reports both onShowed and onNetworkImpression, in
            // that order.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            showListener?.onClicked()
        }

        /**
         * External-app and internal-browser events are ignored and forward nothing.
         */
        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) = Unit

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
        }

        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
            showListener?.onDismissed()
        }

        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
            XMediatorLogger.warning(Category.fyber) {
                "onAdEnteredErrorState: error ${error.message}"
            }
            // The SDK display error is only logged; showListener always gets a fixed code of -1,
            // not a value taken from that error.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(-1))
        }
    }
}
