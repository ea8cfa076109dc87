/*
 * Wraps the Mintegral bid rewarded-video handler behind the full-screen adapter interface, adding
 * a reward listener to the load and show listeners. load stores the reward id and builds a handler
 * that requests the ad with the bid token. One callback object maps handler events onto the
 * listeners stored when each event arrives. A reward is reported only on close, only when the SDK
 * marks the view complete, and always before the dismissal.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class RewardedBidderCustomAdapter : FullScreenCustomAdapter {

    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null
    private var rewarded: MBBidRewardVideoHandler? = null
    private var rewardId: String? = null

    private val listener = object : RewardVideoListener {
        // Load success is reported only from this callback; onLoadSuccess below forwards nothing.
        override fun onVideoLoadSuccess(ids: MBridgeIds) {
            loadListener?.onLoaded()
        }

        override fun onLoadSuccess(ids: MBridgeIds) {
            // Do nothing
        }

        override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onVideoLoadFail: $errorMsg" }
            // Group 1 becomes the integer code, which is null when absent or too large for an Int.
            // Group 3 becomes the name, which falls back to unknown_error when the message does
            // not match.
            val result = "errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)".toRegex().find(errorMsg)?.groupValues
            val errorCode = result?.get(1)?.toIntOrNull()
            val errorName = result?.get(3) ?: "unknown_error"
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorName))
        }

        override fun onAdShow(ids: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
            // The reward is reported before the dismissal, so a listener handling dismissal
            // already knows whether a reward was earned. An incomplete view dismisses with no
            // reward.
            if (rewardInfo.isCompleteView()) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onShowFail: $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        override fun onVideoAdClicked(ids: MBridgeIds?) {
            showListener?.onClicked()
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
            // Do nothing
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
            // Do nothing
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        // Kept from the latest load and read by show.
        rewardId = loadParams.rewardId
        rewarded = MBBidRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId).also {
            it.setRewardVideoListener(listener)
            it.loadFromBid(loadParams.bidToken)
        }
    }

    override fun show() {
        // A null, empty or blank reward id uses the no-argument showFromBid; otherwise the id is
        // passed to the SDK.
        if (rewardId.isNullOrBlank()) {
            rewarded?.showFromBid()
        } else {
            rewarded?.showFromBid(rewardId)
        }
    }

    /**
     * Returns false until load has created a handler.
     */
    override fun isReady(): Boolean = rewarded?.isBidReady() ?: false

    /**
     * Only detaches the callback, so later SDK events reach no listener. The handler and reward id
     * remain set.
     */
    override fun destroy() {
        rewarded?.setRewardVideoListener(null)
    }
}
