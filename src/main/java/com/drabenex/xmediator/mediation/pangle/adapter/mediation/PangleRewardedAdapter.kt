/*
 * Wraps the Pangle rewarded ad SDK behind the mediation RewardedAdapter contract. onLoad requests
 * an ad for the configured placement id, and the load listener either stores the returned ad or
 * reports a RequestFailed error to loadListener. Storing the ad is what makes isReady true.
 * onShowed attaches a fresh interaction listener and shows the stored ad, forwarding show, click,
 * dismiss and reward events to showListener and rewardListener. onDestroy detaches that listener
 * and drops the ad, so isReady turns false again.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleRewardedAdapter(private val pangleLoadParams: PangleLoadParams) :
    RewardedAdapter() {
    private val tag = "Rewarded"

    /**
     * Null until a load succeeds and again after onDestroy; isReady looks at nothing else.
     */
    private var rewardedAd: PAGRewardedAd? = null

    override fun isReady() = rewardedAd != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) {
            "$tag: onLoad"
        }

        val adRequest = PAGRewardedRequest()
        PAGRewardedAd.loadAd(pangleLoadParams.placementId,
            adRequest, makeAdLoadListener()
        )
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangle) {
            "$tag: onShowed"
        }
        // With no loaded ad this does nothing, so no show callback ever reaches showListener.
        rewardedAd?.let { ad ->
            ad.setAdInteractionListener(makeAdInteractionListener())
            ad.show(activity)
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangle) {
            "$tag: onDestroy"
        }
        // Detaching before dropping the reference keeps later SDK events from reaching this
        // adapter's listeners.
        rewardedAd?.setAdInteractionListener(null)
        rewardedAd = null
    }

    private fun makeAdLoadListener() = object : PAGRewardedAdLoadListener {
        // Pangle's numeric code and message go through unchanged, and rewardedAd keeps whatever
        // value it had.
        override fun onError(code: Int, message: String?) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, reason = message))
            XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
        }

        override fun onAdLoaded(ad: PAGRewardedAd) {
            XMediatorLogger.info(Category.pangle) {
                "$tag: onAdLoaded"
            }
            // Assigned before onLoaded so that a caller checking isReady inside that callback
            // already sees true.
            rewardedAd = ad
            loadListener?.onLoaded()
        }
    }

    private fun makeAdInteractionListener() = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) {
                "$tag: onAdShowed"
            }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) {
                "$tag: onAdClicked"
            }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) {
                "$tag: onAdDismissed"
            }
            showListener?.onDismissed()
        }

        override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
            XMediatorLogger.info(Category.pangle) {
                "$tag: onUserEarnedReward ${rewardItem.rewardName} ${rewardItem.rewardAmount}"
            }
            // The network impression is signalled here after the reward, not in onAdShowed.
            rewardListener?.onEarnReward()
            showListener?.onNetworkImpression()
        }

        // A reward failure is only logged; neither rewardListener nor showListener hears of it.
        override fun onUserEarnedRewardFail(errorCode: Int, errorMsg: String?) {
            XMediatorLogger.warning(Category.pangle) { "$tag: earned reward fail Code: $errorCode Message: $errorMsg" }
        }
    }
}
