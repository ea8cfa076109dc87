/*
 * Connects a FairBid banner placement to the mediation BannerAdapter contract. load rejects a
 * placement that BannerManager already has registered. Otherwise loadBanner registers the callback
 * object with BannerManager and asks the SDK to show the banner inside the container taken from
 * the load parameters. When the SDK reports availability, the impression data is checked against
 * the bidder's record before loaded and showed are signalled. destroy and the activity-missing
 * path both go through disposeBanner, which acts only after loadBanner has set the registration
 * flag.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidBannerBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidBannerLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.toFairBidBannerSize
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerOptions
import java.lang.ref.WeakReference

internal class FairBidBannerAdapter(
    private val loadParams: FairBidBannerLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Set by loadBanner. While false, disposeBanner skips unregistering and Banner.destroy, so
     * destroy before any load touches neither BannerManager nor the SDK.
     */
    private var isRegistered: Boolean = false
    private val viewGroup: ViewGroup = loadParams.viewGroup

    internal val placementId: String = loadParams.placementId
    internal val tag = "BannerAdapter"

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    override var view: View? = null

    /**
     * Registered with BannerManager per placement, so FairBid outcomes for placementId reach this
     * adapter's load and show listeners.
     */
    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            val impressionDataSave = BannerManager.getLastImpressionData(placementId)
            log { "$tag onAvailable placementId: $placementId impressionData: $impressionDataSave" }
            // Both checks must hold. The impression data last saved by BannerManager needs a
            // positive netPayout, and its request id must match the bidder's last impression for
            // this placement. A saved netPayout of 0.0 fails even when the ids match.
            val isValid = impressionDataSave.netPayout > 0.0 &&
                    isValidImpression(
                        fairBidResult,
                        FairBidBannerBidderAdapter.lastBiddingImpressionData[placementId]
                    )
            if (isValid) {
                loadListener?.onLoaded(fairBidResult.loadInfo)
                // Loaded and showed are reported together because the banner was already placed in
                // the container by Banner.show.
                showListener?.onShowed()
            } else {
                log {
                    "$tag onFailedToLoad invalid_impression_data " +
                            "placementId: $placementId impressionDataSave: $impressionDataSave" +
                            " vs impressionDataLoad: ${fairBidResult.impressionData}"
                }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(reason = "invalid_impression_data".lowercase())
                )
            }
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            // The enum name is lowercased into the failure reason, so ALREADY_USED becomes
            // already_used.
            val errorName = fairBidResult.reason.name.lowercase()
            log { "$tag onUnavailable placementId: $placementId errorName: $errorName" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = errorName))
        }

        override fun onClick(placementId: String) {
            showListener?.onClicked()
        }
    }

    override fun load() {
        // A placement already held by another adapter fails at once with already_used, without
        // touching the SDK.
        if (BannerManager.isAlreadyRegistered(placementId)) {
            log { "$tag OnLoad placementId: $placementId already registered" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase())
            )
        } else {
            loadBanner()
        }
    }

    private fun loadBanner() {
        log { "$tag loadBanner placementId: $placementId requesting" }
        // The view and registration are set before Banner.show, so BannerManager can route
        // callbacks to this adapter.
        view = viewGroup
        isRegistered = true
        BannerManager.registerMediationListener(placementId, listener)
        activityWeakReference.get()?.let { activity ->
            Banner.show(placementId, getBannerOptions(), activity)
        } ?: run {
            log { "$tag onFailedToLoad placementId: $placementId activity_not_found" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "activity_not_found"))
            // Because isRegistered is already true here, this unregisters the listener and
            // destroys the placement.
            disposeBanner()
        }
    }

    private fun getBannerOptions(): BannerOptions {
        // The banner goes into the supplied container with refresh mode OFF, and the mediation
        // size is mapped to FairBid's size.
        return BannerOptions()
            .placeInContainer(viewGroup)
            .setRefreshMode(BannerOptions.RefreshMode.OFF)
            .withSize(bannerSize.toFairBidBannerSize())
    }

    override fun destroy() {
        log { "$tag onDestroy placementId: $placementId | isRegistered: $isRegistered" }
        disposeBanner()
    }

    private fun disposeBanner() {
        if (isRegistered) {
            BannerManager.unregisterMediationListener(placementId)
            Banner.destroy(loadParams.placementId)
            view = null
        }
    }

    private fun isValidImpression(
        fairBidResult: FairBidResult.Success,
        impressionData: ImpressionData?
    ): Boolean {
        // When the bidder has no entry, the right side is null, so the check passes only if the
        // result's request id is also null.
        val isValid = fairBidResult.impressionData.getRequestId() == impressionData?.getRequestId()
        log { "$tag isValidImpression $isValid" }
        return isValid
    }

    // Logs under the FairBid category
    private fun log(message: () -> String) {
        XMediatorLogger.info(Category.fairBid, message)
    }
}
