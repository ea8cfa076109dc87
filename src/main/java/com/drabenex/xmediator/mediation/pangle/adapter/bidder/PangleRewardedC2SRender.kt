/*
 * Adapts a loaded Pangle rewarded ad to the mediation RewardedAdapter contract. onLoad reports the
 * win with the ad's own price and signals loaded. onShowed attaches an interaction listener and
 * then shows the ad. SDK events are forwarded to showListener and rewardListener, and onDestroy
 * detaches the listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleRewardedC2SRender(private var rewardedAd: PAGRewardedAd) : RewardedAdapter() {
    private val tag = "Rewarded"

    override fun onLoad() {
        // The price is read from mediaExtraInfo "price"; a missing or non-Double value is passed
        // as null.
        rewardedAd.win(rewardedAd.mediaExtraInfo["price"] as? Double)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is set before show so that no display or reward event is lost.
        rewardedAd.adInteractionListener = interactionListener()
        rewardedAd.show(activity)
    }

    override fun onDestroy() {
        // Detaching the listener prevents reward or dismiss callbacks from firing after
        // destruction.
        rewardedAd.adInteractionListener = null
    }

    private fun interactionListener() = object : PAGRewardedAdInteractionListener {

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

        override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onUserEarnedReward ${rewardItem?.rewardName} ${rewardItem?.rewardAmount}" }
            // The reward is reported first, and the network impression is reported only here, on a
            // successful reward, not in onAdShowed.
            rewardListener?.onEarnReward()
            showListener?.onNetworkImpression()
        }

        override fun onUserEarnedRewardFail(code: Int, message: String?) {
            // A reward failure is only logged; no listener is notified.
            XMediatorLogger.warning(Category.pangleBidding) { "$tag: earned reward fail Code: $code Message: $message" }
        }

    }

    /**
     * Readiness is unconditional and does not inspect the wrapped ad.
     */
    override fun isReady(): Boolean = true
}
