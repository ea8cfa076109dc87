/*
 * Adapts the FairBid SDK to the MediationNetwork contract for postbid banner, interstitial and
 * rewarded ads. isInitialized reports whether FairBid has started and keeps the context, while
 * initialize parses init params, stores the activity and xifa, then configures and starts the SDK
 * through InitUtils. The three create methods reject a request whose child-directed flag differs
 * from the saved lastConsent, then parse load params and wrap the matching adapter. Failures come
 * back on the Either error side. Interstitial and rewarded adapters receive the xifa stored by
 * initialize, so adapters created before initialize get "xifa_not_set".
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
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidInitParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.postbid.FairBidPostbidBannerAdapter
import com.drabenex.xmediator.mediation.fairbid.postbid.FairBidPostbidBannerLoadParams
import com.drabenex.xmediator.mediation.fairbid.postbid.FairBidPostbidInterstitialAdapter
import com.drabenex.xmediator.mediation.fairbid.postbid.FairBidPostbidRewardedAdapter
import com.drabenex.xmediator.mediation.fairbid.utils.fairBidPostbid
import com.drabenex.xmediator.mediation.fairbid.utils.lastConsent
import com.drabenex.xmediator.mediation.fairbid.utils.InitUtils
import com.fyber.FairBid

import java.lang.ref.WeakReference

internal class XMediatorFairBidPostbidMediationNetwork : MediationNetwork {

    private var initialized = false
    /**
     * Written by initialize; each create method takes a parameter of the same name that shadows
     * this field.
     */
    private var activityWeakReference = WeakReference<Activity>(null)
    /**
     * Placeholder until initialize replaces it with the "xifa" param.
     */
    private var xifa = "xifa_not_set"
    /**
     * Only assigned here, in isInitialized.
     */
    private var context: Context? = null

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Presence of this key turns off the weak-listener removal in the shared network
        if (params.containsKey("adapter_fairbid_remove_weak_disabled")) {
            // The flag belongs to XMediatorFairBidMediationNetwork, so this also changes that
            // network's behaviour, and nothing here sets it back to true.
            XMediatorFairBidMediationNetwork.isRemoveWeakFromListener = false
        }
        context = applicationContext
        val assertStarted = FairBid.assertStarted()
        XMediatorLogger.info(Category.fairBidPostbid) {
            "isInitialized: $assertStarted | isRemoveWeakFromListener: ${XMediatorFairBidMediationNetwork.isRemoveWeakFromListener}"
        }
        // Both outcomes are returned as success, so a SDK that has not started yields
        // success(false) rather than an error.
        return assertStarted.success()
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // A parse failure returns before any field is touched or the SDK is called.
        return when (val initParamsResult = FairBidInitParams.createFrom(params)) {
            is Either.Error -> initParamsResult.error.error()
            is Either.Success -> {
                val initParams = initParamsResult.value
                // If the activity is already collected, the method returns early, leaving the
                // stored activity, xifa and SDK untouched.
                val realActivity = activity.get() ?: return activityNotFoundError()
                activityWeakReference = WeakReference(realActivity)
                // The safe cast means a missing key or a non-String value both give
                // "unknown_xifa".
                xifa = params["xifa"] as? String ?: "unknown_xifa"
                // InitUtils.config runs before InitUtils.init, and the Either from init becomes
                // the result of initialize.
                InitUtils.config(realActivity, applicationContext, initParams.consent, xifa, initParams)
                InitUtils.init(initParams, initParams.consent, realActivity)
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Copying into a local lets the null check smart-cast. Example: saved isChildDirected
        // true, request false, returns is_child_directed_changed. With no saved consent the check
        // is skipped.
        val lastConsent = lastConsent
        if (lastConsent != null && isChildDirectedChanged(lastConsent, Consent.createFrom(params))) {
            return isChildDirectedChangedError()
        }
        // Only the banner adapter takes the activity, so only this path fails when the caller's
        // reference is empty.
        val realActivity = activityWeakReference.get() ?: return activityNotFoundError()
        return when (val loadParamsResult = FairBidPostbidBannerLoadParams.createFrom(params)) {
            is Either.Error -> loadParamsResult.error.error()
            is Either.Success -> FairBidPostbidBannerAdapter(loadParamsResult.value, realActivity, bannerSize).success()
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val lastConsent = lastConsent
        if (lastConsent != null && isChildDirectedChanged(lastConsent, Consent.createFrom(params))) {
            return isChildDirectedChangedError()
        }
        // Same consent gate as banners, then FairBidLoadParams plus the stored xifa; no activity
        // is required.
        return when (val loadParamsResult = FairBidLoadParams.createFrom(params)) {
            is Either.Error -> loadParamsResult.error.error()
            is Either.Success -> FairBidPostbidInterstitialAdapter(loadParamsResult.value, xifa).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val lastConsent = lastConsent
        if (lastConsent != null && isChildDirectedChanged(lastConsent, Consent.createFrom(params))) {
            return isChildDirectedChangedError()
        }
        // Mirrors the interstitial path, producing a rewarded adapter with the same params type
        // and xifa.
        return when (val loadParamsResult = FairBidLoadParams.createFrom(params)) {
            is Either.Error -> loadParamsResult.error.error()
            is Either.Success -> FairBidPostbidRewardedAdapter(loadParamsResult.value, xifa).success()
        }
    }

    /**
     * Only isChildDirected is compared, so changes to any other consent field never block adapter
     * creation.
     */
    private fun isChildDirectedChanged(
        savedConsent: Consent,
        currentConsent: Consent
    ): Boolean =
        savedConsent.isChildDirected != currentConsent.isChildDirected

    /**
     * The Nothing value type lets this fit any Either return type used above.
     */
    private fun activityNotFoundError(): Either<AdapterLoadError, Nothing> =
        AdapterLoadError.RequestFailed(reason = "activity_not_found").error()

    private fun isChildDirectedChangedError(): Either<AdapterLoadError, Nothing> =
        AdapterLoadError.RequestFailed(reason = "is_child_directed_changed").error()

}
