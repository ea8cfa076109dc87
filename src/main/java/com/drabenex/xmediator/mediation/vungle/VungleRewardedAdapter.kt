/*
 * Wraps the Vungle SDK's rewarded ad so the mediation core can load it, check it, show it and
 * release it. onLoad builds a RewardedAd, picks its context through provideContext, attaches the
 * shared callback object and starts the load. That callback object turns each SDK event into a
 * call on the load, show or reward listener held by the base class. isReady, onShowed and
 * onDestroy act on the ad stored by onLoad, so they only have an effect after a load.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
) : RewardedAdapter() {


    /**
     * Holds null until onLoad runs and again after onDestroy; every use goes through a safe call,
     * so each method does nothing while it is null.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * One object serves every load of this adapter, and each event forwards through a safe call,
     * so an event is dropped when the matching base-class listener is unset.
     */
    private val rewardedListener = object : RewardedAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"
            }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.LoadOnError: Code ${adError.code}, ${adError.loggableReason?.name} - ${adError.errorMessage}"
            }
            // Passes the code, the reason name (null when loggableReason is null) and the message
            // to the load listener.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adError.code,
                    adError.loggableReason?.name,
                    adError.errorMessage
                )
            )
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnShowed for: ${baseAd.placementId}"
            }
            showListener?.onShowed()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.warning(Category.vungle) {
                "Rewarded.ShowOnError: Code ${adError.code}, ${adError.loggableReason?.name} - ${adError.errorMessage}"
            }
            // Unlike the load failure, this error carries only the code and the reason name, not
            // the message.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adError.code,
                    adError.loggableReason?.name
                )
            )
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.OnNetworkImpression for: ${baseAd.placementId}"
            }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnClicked for: ${baseAd.placementId}"
            }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnDismissed for: ${baseAd.placementId}"
            }
            showListener?.onDismissed()
        }

        // Only logged; no listener hears of this event.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Rewarded.OnLeftApplication for: ${baseAd.placementId}"
            }
        }

        override fun onAdRewarded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Rewarded.OnAdRewarded for: ${baseAd.placementId}"
            }
            rewardListener?.onEarnReward()
        }
    }

    override fun isReady(): Boolean {
        // Returns false when no ad has been created, otherwise whatever canPlayAd reports.
        return rewardedAd?.canPlayAd() == true
    }

    override fun onLoad() {
        rewardedAd = RewardedAd(provideContext(), loadParams.placementId).apply {
            // The listener is attached before load so that load results reach rewardedListener.
            setAdListener(rewardedListener)
            load(loadParams.adMarkup)
        }
    }

    override fun onShowed(activity: Activity) {
        // Plays the ad built in onLoad; nothing happens if none exists.
        rewardedAd?.play()
    }

    override fun onDestroy() {
        // Detaching first means SDK callbacks that arrive late no longer reach the forwarding
        // listeners.
        rewardedAd?.setAdListener(null)
        rewardedAd = null
    }

    private fun provideContext(): Context {
        // With the flag set, the application is used; otherwise the activity is used while it is
        // still alive, and the application once it has been collected.
        return if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.vungle) { "Using application context to load rewarded ad." }
            application
        } else {
            activityWeakReference.get() ?: application
        }
    }
}
