/*
 * Connects the Unity Ads SDK to the mediation network interface. Init params are parsed, SDK
 * startup runs through InitAction, and only a successful startup is recorded in initOrchestrator.
 * Interstitial, rewarded and banner adapters are built from parsed load params. isInitialized also
 * writes consent and privacy flags into Unity MetaData before it checks state. The
 * unique-request-id flag saved by a successful initialize is passed to every fullscreen adapter
 * created after it, so adapters created earlier get false.
 */
package com.drabenex.xmediator.mediation.unity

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
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.metadata.MetaData
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

internal class XMediatorUnityMediationNetwork : MediationNetwork {

    private val initOrchestrator = SingleInit()
    /**
     * Set from the init params only after initialization succeeds. An adapter that already exists
     * keeps the Boolean it was given when it was built.
     */
    private var unityFullscreenUniqueRequestIdEnabled = false

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Consent is written before the init params are parsed, so it is applied on every call,
        // even one that then returns a parse error.
        setupConsent(applicationContext, Consent.createFrom(params))
        return when (val initParams = UnityInitParams.createFrom(params)) {
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
            is Either.Error -> error(initParams.error)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val initParams = when (val result = UnityInitParams.createFrom(params)) {
            is Either.Success -> result.value
            is Either.Error -> return error(result.error)
        }
        // On failure neither the flag nor initOrchestrator changes, so initOrchestrator only ever
        // hears about params that completed SDK initialization.
        return when (val result = InitAction().initialize(applicationContext, initParams)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                unityFullscreenUniqueRequestIdEnabled = initParams.unityFullscreenUniqueRequestIdEnabled
                initOrchestrator.wasInitializedWith(initParams)
                success(result.value)
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Interstitial and rewarded requests take the same path and produce the same
        // UnityFullscreenAdapter type. A load-param parse error is passed through unchanged.
        return when(val result = UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                UnityFullscreenAdapter(result.value, unityFullscreenUniqueRequestIdEnabled)
            )
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when(val result = UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                UnityFullscreenAdapter(result.value, unityFullscreenUniqueRequestIdEnabled)
            )
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Banner adapters get the requested size and the activity reference instead of the
        // unique-request-id flag that fullscreen adapters receive.
        return when(val result = UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                UnityBannerAdapter(bannerSize, result.value, activityWeakReference)
            )
        }
    }

    /**
     * Each consent value that is non-null goes to its own MetaData key and is committed right
     * away. A null value leaves its key unwritten.
     */
    private fun setupConsent(context: Context, consent: Consent) {
        val data = MetaData(context)

        // The comparison with true makes a null resolver setting count as disabled. When the
        // resolver is enabled, consent.hasUserConsent is ignored and the GDPR value comes from
        // ConsentUtils instead.
        if (Consent.isConsentResolverEnabled == true)
            updateWithConsentResolver(data)
        else setHasUserConsentLegacy(consent.hasUserConsent, data)

        consent.doNotSell?.let {
            // The Unity key expresses consent rather than opt-out, so doNotSell = true is written
            // as privacy.consent = false.
            data["privacy.consent"] = !it
            data.commit()
        }

        consent.isChildDirected?.let {
            data["user.nonbehavioral"] = it
            data.commit()
        }
    }

    private fun updateWithConsentResolver(
        metadata: MetaData
    ) {
        val builder = StringBuilder(
            "Setting setHasUserConsent of vendorId:"
        )
        // With no vendor id, nothing is written to gdpr.consent and only the message prefix is
        // logged.
        Consent.acVendorId?.toInt()?.let { vendorId ->
            builder.append(" $vendorId")
            val consent = ConsentUtils.hasAcConsent(vendorId)
            builder.append(" with value: $consent")

            setHasUserConsentLegacy(consent, metadata)
        }

        XMediatorLogger.debug(Category.unity) {
            builder.toString()
        }
    }

    /**
     * A null consent writes nothing, so any gdpr.consent value already committed is kept.
     */
    private fun setHasUserConsentLegacy(hasUserConsent: Boolean?, metadata: MetaData) {
        hasUserConsent?.let {
            metadata["gdpr.consent"] = it
            metadata.commit()
        }
    }
}
