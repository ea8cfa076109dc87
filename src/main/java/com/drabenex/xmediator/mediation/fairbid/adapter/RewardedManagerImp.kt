/*
 * Forwards the FairBid rewarded-ad SDK's listener callbacks to the shared AdManager handlers. init
 * registers one listener object with Rewarded. From then on, each SDK callback logs its placement
 * and calls the matching doOn method, so no callback reaches those handlers until init has run.
 * onAvailable is the only callback that fetches extra data itself: it reads the placement's
 * impression data from the SDK before forwarding.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener

internal open class RewardedManagerImp : AdManager() {

    override val tag: String = "RewardedManager"

    /**
     * The listener is created once per manager instance, so calling init more than once passes the
     * same object to the SDK each time.
     */
    override fun init() {
        XMediatorLogger.info(Category.fairBid) { "$tag set RewardedListener" }
        Rewarded.setRewardedListener(rewardedListener)
    }

    /**
     * This listener only logs and delegates, so all ad-state handling stays in the AdManager doOn
     * methods.
     */
    private val rewardedListener: RewardedListener = object : RewardedListener {

        override fun onRequestStart(placementId: String, requestId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onRequestStart placementId: $placementId requestId: $requestId" }
        }

        override fun onAvailable(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onAvailable placementId: $placementId" }
            // The SDK passes only the placement ID to this callback, so impression data is read
            // from Rewarded here and forwarded with it.
            doOnAvailable(placementId, Rewarded.getImpressionData(placementId))
        }

        override fun onUnavailable(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onUnavailable placementId: $placementId" }
            doOnUnavailable(placementId)
        }

        override fun onClick(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onClick placementId: $placementId" }
            doOnClick(placementId)
        }

        // userRewarded is passed through unchanged, and whether to grant anything is decided in
        // doOnCompletion.
        override fun onCompletion(placementId: String, userRewarded: Boolean) {
            XMediatorLogger.info(Category.fairBid) { "$tag onCompletion placementId: $placementId userRewarded: $userRewarded" }
            doOnCompletion(placementId, userRewarded)
        }

        override fun onHide(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onHide placementId: $placementId" }
            doOnHide(placementId)
        }

        override fun onShow(placementId: String, impressionData: ImpressionData) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId" }
            doOnShow(placementId, impressionData)
        }

        // A failed show still carries impression data, and it is forwarded as received.
        override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShowFailure placementId: $placementId" }
            doOnShowFailure(placementId, impressionData)
        }
    }

}
