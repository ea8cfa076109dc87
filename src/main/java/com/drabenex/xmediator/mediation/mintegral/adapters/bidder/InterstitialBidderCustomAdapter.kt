/*
 * Wraps the Mintegral bid interstitial handler behind the full-screen adapter interface. Callers
 * set the load and show listeners, then call load, which builds a handler and requests the ad with
 * the bid token. A single callback object forwards handler events to whichever listeners are
 * stored when each event arrives. Before any load, show does nothing and isReady returns false.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialBidderCustomAdapter : FullScreenCustomAdapter {

    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var interstitial: MBBidNewInterstitialHandler? = null

    /**
     * One callback object is shared by every handler this adapter creates. It reads the listener
     * fields when each event arrives, so replacing a listener redirects later events.
     */
    private val listener = object : NewInterstitialListener {
        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            loadListener?.onLoaded()
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onVideoLoadFail: $errorMsg" }
            // Extracts a numeric code and a one-word name from the SDK message. For example,
            // "errorCode: 3 errorMessage: no fill errorMsg is NO_FILL" gives code 3 and name
            // NO_FILL. If the text does not match, the code is null and the name is unknown_error.
            // A code too large for an Int also becomes null.
            val result = "errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)".toRegex().find(errorMsg)?.groupValues
            val errorCode = result?.get(1)?.toIntOrNull()
            val errorName = result?.get(3) ?: "unknown_error"
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorName))
        }

        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            showListener?.onDismissed()
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onShowFail: $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        // Show, click and close events go to the show listener. The reward-close, end card,
        // campaign and video-complete callbacks forward nothing.
        override fun onAdShow(ids: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            // Do nothing
        }

        override fun onEndcardShow(p0: MBridgeIds?) {
            // Do nothing
        }

        override fun onLoadCampaignSuccess(p0: MBridgeIds?) {
            // Do nothing
        }

        override fun onVideoComplete(p0: MBridgeIds?) {
            // Do nothing
        }

        override fun onAdClicked(ids: MBridgeIds) {
            showListener?.onClicked()
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        // Each load creates a fresh handler and keeps only the newest one. Show, isReady and
        // destroy act on that handler.
        interstitial = MBBidNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId).also {
            it.setRewardVideoListener(listener)
            it.loadFromBid(loadParams.bidToken)
        }
    }

    override fun show() {
        interstitial?.showFromBid()
    }

    /**
     * Returns false until load has created a handler; after that, the handler's bid readiness
     * decides.
     */
    override fun isReady(): Boolean = interstitial?.isBidReady() ?: false

    /**
     * Only detaches the callback, so later SDK events reach no listener. The handler reference
     * stays set.
     */
    override fun destroy() {
        interstitial?.setRewardVideoListener(null)
    }
}
