/*
 * Wraps a Chartboost Banner as a BannerAdapter. load builds the banner with the mapped size,
 * publishes it as view and starts caching. The callback object then reports load, show, click and
 * impression results to whichever listeners are set at that moment. A successful cache triggers
 * show at once, so loading and showing form one flow. destroy detaches the banner and clears view
 * but keeps the banner reference.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.content.Context
import android.view.View
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal class ChartboostBannerAdapter(
    private val applicationContext: Context,
    private val params: ChartboostLoadParams,
    private val bannerSize: BannerSize
) :
    BannerAdapter {

    private var chartboostBanner: Banner? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Left true; onImpressionRecorded below reports network impressions through showListener.
     */
    override var networkImpressionAware: Boolean = true

    private val bannerCallback = object : BannerCallback {

        override fun onAdClicked(event: ClickEvent, error: ClickError?) {
            XMediatorLogger.debug(Category.Companion.chartboost) { "onAdClicked" }
            // Clicks that arrive with a ClickError are logged but not reported.
            if (error == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.Companion.chartboost) { "onAdLoaded" }
                loadListener?.onLoaded()
                // show runs right after onLoaded, so showListener must already be set by then or
                // onShowed may go unreported.
                chartboostBanner?.show()
            } else {
                XMediatorLogger.warning(Category.Companion.chartboost) {
                    "onFailedToLoad: with code ${error.code.name} -> ${error.exception?.message}"
                }
                // The failure reason is only the error code's name; the exception message goes to
                // the log alone.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        reason = error.code.name
                    )
                )
            }
        }

        override fun onAdRequestedToShow(event: ShowEvent) {
        }

        override fun onAdShown(event: ShowEvent, error: ShowError?) {
            if (error == null) {
                showListener?.onShowed()
            } else {
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        errorName = error.code.name
                    )
                )
                XMediatorLogger.warning(Category.Companion.chartboost) {
                    "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}"
                }
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.Companion.chartboost) { "onImpressionRecorded" }
            showListener?.onNetworkImpression()
        }
    }

    override fun load() {
        XMediatorLogger.debug(Category.Companion.chartboost) { "onLoad" }
        // A new Banner is built on every call, sized by mapBannerSize; for example,
        // BannerSize.Tablet gives LEADERBOARD.
        chartboostBanner = Banner(
            applicationContext,
            params.adLocation,
            mapBannerSize(bannerSize),
            bannerCallback,
            params.mediation
        )
        // view is published before caching starts, so it is non-null by the time onAdLoaded runs.
        view = chartboostBanner
        chartboostBanner?.cache()
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.Companion.chartboost) { "onDestroy" }
        // chartboostBanner itself is kept, so callbacks arriving after destroy still reach the
        // listeners.
        chartboostBanner?.detach()
        view = null
    }

    /**
     * Maps sizes one to one: Phone to STANDARD, Tablet to LEADERBOARD and Mrec to MEDIUM, with no
     * else branch.
     */
    private fun mapBannerSize(bannerSize: BannerSize): Banner.BannerSize =
        when (bannerSize) {
            is BannerSize.Phone -> Banner.BannerSize.STANDARD
            is BannerSize.Tablet -> Banner.BannerSize.LEADERBOARD
            is BannerSize.Mrec -> Banner.BannerSize.MEDIUM
        }
}
