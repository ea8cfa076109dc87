/*
 * Adapts a Vungle interstitial ad to the mediator's InterstitialAdapter contract. onLoad builds
 * the ad for the configured placement, attaches one shared listener object and loads it with the
 * ad markup. That listener then relays SDK callbacks to the inherited loadListener and
 * showListener. The stored ad is the only mutable state: isReady and onShowed read it, and
 * onDestroy detaches the listener and drops the ad.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams
) : InterstitialAdapter() {

    /**
     * Null before onLoad and after onDestroy; every use goes through a safe call, so isReady
     * returns false and play does nothing in that window.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun isReady(): Boolean = interstitialAd?.canPlayAd() ?: false

    override fun onLoad() {
        // The listener is set before load so it is already in place when load reports its result.
        interstitialAd = InterstitialAd(provideContext(), loadParams.placementId).apply {
            setAdListener(interstitialListener)
            load(loadParams.adMarkup)
        }
    }

    /**
     * The activity argument is unused; playback goes through the ad built in onLoad.
     */
    override fun onShowed(activity: Activity) {
        interstitialAd?.play()
    }

    override fun onDestroy() {
        // Detaching the listener first stops any later SDK callbacks from reaching the mediator's
        // listeners.
        interstitialAd?.setAdListener(null)
        interstitialAd = null
    }

    // Uses the activity when available, otherwise falls back to the application context.
    private fun provideContext(): Context {
        // The flag forces the application context even when an activity is alive.
        return if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.vungle) {
                "Using application context to load interstitial ad."
            }
            application
        } else {
            // The weak reference may already be cleared, so the application is the fallback.
            activityWeakReference.get() ?: application
        }
    }

    /**
     * Initialized at construction, so it exists before any onLoad call uses it.
     */
    private val interstitialListener = object : InterstitialAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Interstitial.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"
            }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) {
                "Interstitial.LoadOnError: Code ${adError.code}, ${adError.loggableReason?.name} - ${adError.errorMessage}"
            }
            // A missing reason becomes a null name rather than an error.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, adError.loggableReason?.name, adError.errorMessage))
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Interstitial.OnShowed for: ${baseAd.placementId}"
            }
            // onAdStart is reported as the mediator's shown event, and onAdEnd below as dismissed.
            showListener?.onShowed()
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) {
                "Interstitial.OnNetworkImpression for: ${baseAd.placementId}"
            }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Interstitial.OnClicked for: ${baseAd.placementId}"
            }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Interstitial.OnDismissed for: ${baseAd.placementId}"
            }
            showListener?.onDismissed()
        }

        // Only logged; no mediator listener is told.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) {
                "Interstitial.OnLeftApplication for: ${baseAd.placementId}"
            }
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungle) {
                "Interstitial.ShowOnError: Code ${adError.code}, ${adError.loggableReason?.name} - ${adError.errorMessage}"
            }
            // Unlike the load failure, only the code and reason name are passed on, not the error
            // message.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adError.code,
                    adError.loggableReason?.name
                )
            )
        }
    }
}
