/*
 * Wraps a Vungle BannerAd in the mediation BannerAdapter contract. load builds the banner from a
 * chosen context, the placement id and a size mapped from BannerSize, attaches one shared listener
 * object and starts loading with the ad markup. That listener publishes the banner view on success
 * and passes load and show events to loadListener and showListener when they are set. The
 * vungleBanner field is shared by load, destroy and the callbacks, so view is only filled after a
 * successful load. destroy finishes the ad and clears the listener, the field and the view.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Set to true, and onAdImpression below forwards the network's own impression event to
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    private var vungleBanner: BannerAd? = null

    override fun load() {
        vungleBanner = BannerAd(
            provideContext(),
            loadParams.placementId,
            getAdSize()
        ).apply {
            // bannerListener is a property set at construction, so it is non-null here even though
            // it is declared below; it is attached before load is called so the load outcome
            // reaches it.
            adListener = bannerListener
            load(loadParams.adMarkup)
        }
    }

    /**
     * Every call is null-safe, so destroy before load, or a second destroy, only clears fields;
     * detaching adListener after finishAd stops later SDK callbacks from reaching this adapter's
     * listeners.
     */
    override fun destroy() {
        vungleBanner?.finishAd()
        vungleBanner?.adListener = null
        vungleBanner = null
        view = null
    }

    private fun provideContext(): Context {
        // When the flag is false and the activity has already been collected, for example after
        // rotation, the weak reference yields null and the application is used instead.
        return if (loadParams.useApplicationContextForBanner) {
            XMediatorLogger.debug(Category.vungle) { "Using application context to load banner ad." }
            application
        } else {
            activityWeakReference.get() ?: application
        }
    }

    private fun getAdSize(): BannerAdSize {
        // As an expression, this when must cover every BannerSize case, so a new size cannot
        // compile until it is given a BannerAdSize here.
        return when (bannerSize) {
            BannerSize.Phone -> BannerAdSize.BANNER
            BannerSize.Tablet -> BannerAdSize.BANNER_LEADERBOARD
            BannerSize.Mrec -> BannerAdSize.VUNGLE_MREC
        }
    }

    private val bannerListener = object : BannerAdListener {

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            // view is assigned before onLoaded so a caller reacting to the load can read the
            // banner view at once; the creative id comes from the stored banner, not from baseAd.
            view = vungleBanner?.bannerView
            loadListener?.onLoaded(vungleBanner?.creativeId)
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnLeftApplication for: ${baseAd.placementId}" }
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnDismissed for: ${baseAd.placementId}" }
            // The SDK's end-of-ad event is reported to the mediation layer as a dismissal.
            showListener?.onDismissed()
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) {
                "Banner.LoadOnError: " +
                    "Code ${adError.code}, ${adError.loggableReason?.name} - ${adError.errorMessage}"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = adError.code,
                    errorName = adError.loggableReason?.name,
                    reason = adError.errorMessage
                )
            )
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungle) {
                "Banner.ShowOnError: " +
                    "Code ${adError.code}, ${adError.loggableReason?.name} - ${adError.errorMessage}"
            }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = adError.code,
                    errorName = adError.localizedMessage
                )
            )
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnShowed for: ${baseAd.placementId}" }
            showListener?.onShowed()
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }
    }
}
