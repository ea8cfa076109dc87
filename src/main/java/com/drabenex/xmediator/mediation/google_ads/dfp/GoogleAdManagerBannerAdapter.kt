/*
 * Loads a Google Ad Manager banner for the mediation layer and relays the SDK's callbacks to it.
 * load builds an AdManagerAdView sized from bannerSize and attaches the shared adListener. It then
 * sends a request carrying custom targeting, the mediation name as request agent, and consent, and
 * exposes the view through view. SDK events then pass through adListener into the notify helpers.
 * destroy releases the SDK view and has an effect only after load has run.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.addConsent
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

internal class GoogleAdManagerBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val activityWeakReference: WeakReference<Activity>
) : BannerAdapter {
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    /**
     * Set to true because impressions are reported by the network itself, through onAdImpression
     * below.
     */
    override var networkImpressionAware = true

    /**
     * Kept so onAdLoaded can read the response info and destroy can release the view; each call to
     * load replaces it.
     */
    private var adManagerView: AdManagerAdView? = null

    /**
     * One listener instance serves every view this adapter creates; each callback logs first, then
     * forwards the event.
     */
    private val adListener = object : AdListener() {
        override fun onAdClosed() {
            logger.debug { "onAdClosed" }
            notifyOnDismissedOrLog(logger)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            logger.info { buildAdFailedToLoadMessage(adError, loadParams) }
            // The SDK's numeric error code and message are wrapped into a RequestFailed error
            // before being reported.
            notifyOnFailedToLoadOrLog(
                AdapterLoadError.RequestFailed(adError.code, reason = adError.message),
                logger,
            )
        }

        override fun onAdImpression() {
            logger.debug { "onAdImpression" }
            notifyOnNetworkImpressionOrLog(logger)
        }

        override fun onAdLoaded() {
            logger.info { buildOnAdLoadedMessage(adManagerView?.responseInfo) }
            notifyOnLoadedOrLog(adManagerView?.responseInfo, logger)
        }

        // An opened banner is counted as a click, so both clicked and showed are reported, in that
        // order.
        override fun onAdOpened() {
            logger.debug { "onAdOpened" }
            notifyOnClickedOrLog(logger)
            notifyOnShowedOrLog(logger)
        }
    }


    override fun load() {
        logger.debug { "Adapter load() called" }
        // Sizes map to standard Google formats: Phone to 320x50, Tablet to 728x90, Mrec to
        // 300x250.
        adManagerView = AdManagerAdView(applicationContext).also {
            it.setAdSizes(
                when (bannerSize) {
                    BannerSize.Phone -> AdSize.BANNER
                    BannerSize.Tablet -> AdSize.LEADERBOARD
                    BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
                }
            )
            it.adUnitId = loadParams.adunitId
            it.adListener = it.adListener
            // When the flag is true, the banner's children cannot take focus; when it is false,
            // the default focusability is left unchanged.
            loadParams.blockDescendantsFocusability.let { hide ->
                if (hide) it.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        }

        // The listener is attached before loadAd, so the callbacks for this request reach it.
        adManagerView?.adListener = adListener

        val adRequest =
            AdManagerAdRequest
                .Builder()
                .addCustomTargeting(loadParams.customTargeting)
                .setRequestAgent(loadParams.mediationName)
                .addConsent(activityWeakReference, loadParams.consent)
                .build()

        adManagerView?.loadAd(adRequest)
        // The view is exposed as soon as the request starts, before onAdLoaded confirms a fill.
        view = adManagerView
    }

    override fun destroy() {
        logger.debug { "Adapter destroy() called" }
        // Does nothing when load was never called, since adManagerView is still null.
        adManagerView?.destroy()
    }
}
