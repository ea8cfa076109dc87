/*
 * Loads and tracks one ironSource demand-only banner for the mediation layer. load needs the
 * activity to still be alive; it creates a banner layout at the mapped size, exposes it as view
 * and loads either by instance id or, when a payload is present, with that payload. The inner
 * Listener passes ironSource's callbacks to loadListener and showListener, read at callback time.
 * destroy detaches the listener and destroys the instance's banner.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    private var bannerLayout: ISDemandOnlyBannerLayout? = null

    override fun load() {
        // The activity is held weakly; if it has been collected, the load fails at once with
        // reason MISSING_ACTIVITY and nothing is created.
        val activity = activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
            return
        }
        val layout = IronSource.createBannerForDemandOnly(activity, bannerSize.toISBannerSize())
        // Attached before either load call so no callback is missed.
        layout.bannerDemandOnlyListener = Listener()
        bannerLayout = layout
        view = layout
        // A payload goes to loadISDemandOnlyBannerWithAdm; without one the banner loads by
        // instance id alone.
        if (loadParams.payload != null) {
            IronSource.loadISDemandOnlyBannerWithAdm(activity, layout, loadParams.instanceId, loadParams.payload)
        } else {
            IronSource.loadISDemandOnlyBanner(activity, layout, loadParams.instanceId)
        }
    }

    override fun destroy() {
        // Acts only after a load created a layout; the listener is cleared first so no event of
        // the destroyed banner reaches this adapter, and a second destroy does nothing.
        bannerLayout?.let {
            it.bannerDemandOnlyListener = null
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }
        bannerLayout = null
    }

    /**
     * The when needs no else because BannerSize is sealed, so a new size must get a mapping here.
     */
    private fun BannerSize.toISBannerSize(): ISBannerSize = when (this) {
        BannerSize.Phone -> ISBannerSize.BANNER
        BannerSize.Tablet -> ISBannerSize.LEADERBOARD
        BannerSize.Mrec -> ISBannerSize.RECTANGLE
    }

    /**
     * inner so it reads the adapter's current listeners; instanceId is ignored, as each layout has
     * its own Listener.
     */
    inner class Listener : ISDemandOnlyBannerListener {

        override fun onBannerAdLoaded(instanceId: String) {
            loadListener?.onLoaded()
        }

        override fun onBannerAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) {
                "onBannerAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams"
            }
            // ironSource's error code and message travel in the RequestFailed error.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(ironSourceError.errorCode, reason = ironSourceError.errorMessage)
            )
        }

        override fun onBannerAdShown(instanceId: String) {
            // A shown banner counts as the network's impression; onShowed is never called from
            // this adapter.
            showListener?.onNetworkImpression()
        }

        override fun onBannerAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        /**
         * No matching mediation event exists, so it is ignored.
         */
        override fun onBannerAdLeftApplication(instanceId: String) = Unit
    }
}
