/*
 * Loads and shows a Prebid Mobile interstitial or rewarded ad from a bid response that the
 * mediation server has already won. onLoad turns the load params into an ad unit and a parsed bid
 * through PrebidMobileParams.createFrom, then hands both to a new InterstitialController. The
 * single listener object forwards that controller's events to the inherited load, show and reward
 * listeners. The controller field is the shared state: isReady, onShowed and onDestroy all act on
 * it, so they do nothing until a load has parsed its adm, and nothing again after onDestroy.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.app.Activity
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import java.lang.ref.WeakReference
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.rendering.bidding.display.InterstitialController
import org.prebid.mobile.rendering.bidding.listeners.InterstitialControllerListener

internal class PrebidMobileFullscreenAdapter(
    private val loadParams: PrebidMobileLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    internal val logTag: String
) : RewardedAdapter() {

    /**
     * Null until a parse in onLoad succeeds, and null again after onDestroy; isReady is false
     * while it is null.
     */
    private var controller: InterstitialController? = null

    private val listener = object : InterstitialControllerListener {
        override fun onInterstitialReadyForDisplay() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onInterstitialReadyForDisplay" }
            loadListener?.onLoaded()
        }

        override fun onInterstitialFailedToLoad(exception: AdException) {
            XMediatorLogger.warning(Category.prebidMobile) { "$logTag onInterstitialFailedToLoad with error: ${exception.message}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = exception.message))
        }

        override fun onInterstitialDisplayed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onInterstitialDisplayed" }
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onInterstitialClicked() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onInterstitialClicked" }
            showListener?.onClicked()
        }

        override fun onUserEarnedReward() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onUserEarnedReward" }
            rewardListener?.onEarnReward()
        }

        override fun onInterstitialClosed() {
            XMediatorLogger.info(Category.prebidMobile) { "$logTag onInterstitialClosed" }
            showListener?.onDismissed()
        }
    }

    override fun isReady(): Boolean = controller?.isReady() == true

    override fun onLoad() {
        val activity = activityWeakReference.get() ?: run {
            XMediatorLogger.warning(Category.prebidMobile) { "$logTag onLoad without an activity" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "no_activity"))
            return
        }
        // A zero size with isBanner false makes createFrom pick the rewarded or interstitial
        // format from loadParams.isRewarded. Its callback runs before createFrom returns, so the
        // activity taken above is the one the controller gets.
        PrebidMobileParams.createFrom(
            loadParams = loadParams,
            width = 0,
            height = 0,
            isBanner = false
        ) { result ->
            when (result) {
                is Either.Success -> {
                    XMediatorLogger.info(Category.prebidMobile) { "$logTag onAdmResolved" }
                    controller = InterstitialController(activity, listener).also {
                        it.loadAd(result.value.adUnitConfiguration, result.value.bidResponse)
                    }
                }
                is Either.Error -> {
                    XMediatorLogger.warning(Category.prebidMobile) {
                        "$logTag onFailedToResolveAdm with error: ${result.error}"
                    }
                    // Parse failures reach the caller as RequestFailed named invalid_adm, with the
                    // SDK's parse error as the reason.
                    loadListener?.onFailedToLoad(result.error)
                }
            }
        }
    }

    /**
     * The activity argument is not used here: the controller shows with the activity it was built
     * with in onLoad.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onShowed" }
        controller?.show()
    }

    /**
     * Nulling the controller makes isReady false and turns later show calls into no-ops.
     */
    override fun onDestroy() {
        XMediatorLogger.info(Category.prebidMobile) { "$logTag onDestroy" }
        controller?.destroy()
        controller = null
    }
}
