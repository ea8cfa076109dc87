/*
 * Connects the mediation core to the FairBid SDK: it reports whether the SDK has started,
 * initializes it with consent and parsed parameters, and builds bidder and mediation adapters for
 * interstitial, rewarded and banner formats. isInitialized stores the application context and
 * initialize stores the activity and xifa, and later create calls read that state. Every create
 * method first compares the incoming child-directed flag with lastConsent and fails with
 * "is_child_directed_changed" when they differ. The three bidder creators also reapply consent
 * through configConsent once a context is stored, and the banner bidder creator works only after
 * initialize has kept a live activity.
 */
package com.drabenex.xmediator.mediation.fairbid

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidBannerBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.bidder.FairBidRewardedBidderAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.mediation.FairBidBannerAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.mediation.FairBidInterstitialAdapter
import com.drabenex.xmediator.mediation.fairbid.adapter.mediation.FairBidRewardedAdapter
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidBannerLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidInitParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.utils.InitUtils
import com.drabenex.xmediator.mediation.fairbid.utils.configConsent
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.drabenex.xmediator.mediation.fairbid.utils.lastConsent
import com.drabenex.xmediator.mediation.fairbid.utils.toConsent
import com.fyber.FairBid
import java.lang.ref.WeakReference

internal class XMediatorFairBidMediationNetwork : ClientBidderNetwork, MediationNetwork {

    private var initialized = false
    /**
     * Set only by isInitialized; while null, the bidder creators skip the consent reapply.
     */
    private var context: Context? = null
    /**
     * Starts with no referent, so createBannerBidderAdapter returns Unexpected until initialize
     * stores an activity, and again if that activity is garbage collected.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference<Activity>(null)
    /**
     * Holds this placeholder until initialize runs; its value at creation time is handed to
     * interstitial and rewarded mediation adapters.
     */
    private var xifa: String = "xifa_not_set"

    companion object {
        /**
         * Lives in the companion, so it is shared by all instances; nothing in this class sets it
         * back to true once isInitialized clears it.
         */
        internal var isRemoveWeakFromListener = true
        const val NO_LOCAL_PARAMS_ERROR: Int = 100001
        const val NO_ECPM_ERROR: Int = 100002
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        // Only the presence of the key counts, so a value such as false still disables the flag.
        if (params.containsKey("adapter_fairbid_remove_weak_disabled")) {
            isRemoveWeakFromListener = false
        }
        context = applicationContext
        // The SDK's started state is wrapped in success, so this method never returns an error.
        val assertStarted = FairBid.assertStarted()
        XMediatorLogger.info(Category.fairBid) { "isInitialized: $assertStarted | isRemoveWeakFromListener: $isRemoveWeakFromListener" }
        return success(assertStarted)
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> =
        when (val initParams = FairBidInitParams.createFrom(params)) {
            is Either.Error -> {
                // Parse failures pass through unchanged, and no activity, xifa or consent is
                // stored.
                error(initParams.error)
            }
            is Either.Success -> {
                // The activity must still be alive; if it was collected, no state changes and the
                // call fails with "activity_not_found".
                activity.get()?.let {
                    activityWeakReference = WeakReference(it)
                    // A missing key or a non-String value both yield "unknown_xifa".
                    xifa = params["xifa"] as? String ?: "unknown_xifa"
                    val consent = Consent.createFrom(params)
                    // config and init receive the same consent and parsed params, and config runs
                    // first.
                    InitUtils.config(it, applicationContext, consent, xifa, initParams.value)
                    // The value of this call is what initialize returns, since it is the last
                    // expression in the let block.
                    InitUtils.init(initParams.value, consent, it)
                } ?: run {
                    activityNotFoundError()
                }
            }
        }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        val consent = config.consent.toConsent()
        // A null lastConsent skips the check; for example, a stored child-directed true against an
        // incoming false returns the error before any adapter is built.
        lastConsent?.let {
            if (it.isChildDirectedChanged(consent)) {
                return isChildDirectedChangedError()
            }
        }
        // Consent is applied again on every bidder creation, but only when isInitialized has
        // stored a context.
        context?.let { configConsent(consent, it) }
        return success(FairBidInterstitialBidderAdapter(config))
    }

    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        val consent = config.consent.toConsent()
        lastConsent?.let {
            if (it.isChildDirectedChanged(consent)) {
                return isChildDirectedChangedError()
            }
        }
        context?.let { configConsent(consent, it) }
        return success(FairBidRewardedBidderAdapter(config))
    }

    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        val consent = config.consent.toConsent()
        lastConsent?.let {
            if (it.isChildDirectedChanged(consent)) {
                return isChildDirectedChangedError()
            }
        }
        context?.let { configConsent(consent, it) }

        // Uses the activity stored by initialize, because the bidder configuration carries none.
        return activityWeakReference.get()?.let {
            success(FairBidBannerBidderAdapter(config, it))
        } ?: run {
            // Unlike initialize, a missing activity here maps to Unexpected, not
            // "activity_not_found".
            error(AdapterLoadError.Unexpected)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent here is parsed from the raw params map, not from a bidder configuration, and it
        // is only compared, never applied.
        lastConsent?.let {
            if (it.isChildDirectedChanged(Consent.createFrom(params))) {
                return isChildDirectedChangedError()
            }
        }
        // The parsed result shadows the params map for the rest of this method.
        return when (val params = FairBidLoadParams.createFrom(params)) {
            is Either.Error -> {
                error(params.error)
            }
            is Either.Success -> {
                // The activity parameter is not used; only the parsed params and the current xifa
                // reach the adapter.
                success(FairBidInterstitialAdapter(params.value, xifa))
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        lastConsent?.let {
            if (it.isChildDirectedChanged(Consent.createFrom(params))) {
                return isChildDirectedChangedError()
            }
        }

        return when (val params = FairBidLoadParams.createFrom(params)) {
            is Either.Error -> {
                error(params.error)
            }
            is Either.Success -> {
                // The activity parameter is not used here either; the adapter gets the current
                // xifa.
                success(FairBidRewardedAdapter(params.value, xifa))
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        lastConsent?.let {
            if (it.isChildDirectedChanged(Consent.createFrom(params))) {
                return isChildDirectedChangedError()
            }
        }
        return when (val params = FairBidBannerLoadParams.createFrom(params)) {
            is Either.Error -> {
                error(params.error)
            }
            is Either.Success -> {
                // The banner adapter gets the activity reference passed to this call, which
                // shadows the field set by initialize.
                success(FairBidBannerAdapter(params.value, activityWeakReference, bannerSize))
            }
        }
    }

    /**
     * Only isChildDirected is compared, so changes in other consent fields never block adapter
     * creation.
     */
    private fun Consent.isChildDirectedChanged(currentConsent: Consent) =
        this.isChildDirected != currentConsent.isChildDirected

    private fun activityNotFoundError() =
        error(
            AdapterLoadError.RequestFailed(
                reason = "activity_not_found",
            )
        )

    /**
     * All six create methods return this same failure when the child-directed flag changes.
     */
    private fun isChildDirectedChangedError() =
        error(
            AdapterLoadError.RequestFailed(
                reason = "is_child_directed_changed",
            )
        )
}
