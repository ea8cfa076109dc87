/*
 * Adapts a Mintegral reward-video handler to the full-screen adapter contract and adds reward
 * delivery. load() records the reward id, creates an MBRewardVideoHandler bound to the shared
 * listener and starts loading. That listener forwards load results to loadListener, show events to
 * showListener and earned rewards to rewardListener. The three listeners are mutable fields read
 * at callback time, so a null one drops its events. show() picks an overload depending on the
 * reward id stored by the last load().
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.ExtendedRewardVideoListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class RewardedMediationCustomAdapter : FullScreenCustomAdapter {
    private var rewarded: MBRewardVideoHandler? = null
    private var rewardId: String? = null
    private var showListener: AdapterShowListener? = null
    private var loadListener: LoadableListener? = null
    private var rewardListener: RewardListener? = null

    /**
     * As an ExtendedRewardVideoListener, it also receives onLoadFailed with only an error name,
     * besides the SDK's own callbacks.
     */
    private val listener = object : ExtendedRewardVideoListener {
        // Loaded is signalled only on video load success, while onLoadSuccess is ignored.
        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            loadListener?.onLoaded()
        }

        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {}

        override fun onVideoLoadFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onVideoLoadFail: $errorMsg" }
            // Extracts the numeric code and the error name from the SDK's message
            val regex = Regex("errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)")
            val matchResult = regex.find(errorMsg)
            // For example, "errorCode: 3 errorMessage: timed out errorMsg is EXCEPTION" gives code
            // 3 and name EXCEPTION, and the middle group is unused. Unmatched text gives a null
            // code and unknown_error.
            val errorCode = matchResult?.groupValues?.get(1)?.toIntOrNull()
            val errorMessageParsed = matchResult?.groupValues?.get(3) ?: "unknown_error"
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorMessageParsed))
        }

        // No numeric code exists on this path, so only the name is passed on.
        override fun onLoadFailed(errorName: String) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = errorName))
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            showListener?.onClicked()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {}

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            // A reward is granted only for a completed view and is reported before onDismissed, so
            // the reward listener hears first. An early close still dismisses, but with no reward.
            if (rewardInfo.isCompleteView()) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onShowFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onShowFail: $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {}
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }
    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        // Kept per load and read by show(), and a later load overwrites it.
        rewardId = loadParams.rewardId
        val rewarded = MBRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
        rewarded.setRewardVideoListener(listener)
        rewarded.load()
        this.rewarded = rewarded
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun show() {
        // Null, empty or whitespace-only ids use the plain show(), while any other id goes to
        // show(rewardId).
        if (rewardId.isNullOrBlank()) {
            rewarded?.show()
        } else {
            rewarded?.show(rewardId)
        }
    }

    /**
     * False until a load() call has stored a handler.
     */
    override fun isReady(): Boolean =
        rewarded?.isReady ?: false

    /**
     * Only detaches the callback so SDK events stop reaching the listeners. The handler and
     * rewardId remain stored.
     */
    override fun destroy() {
        rewarded?.setRewardVideoListener(null)
    }
}
