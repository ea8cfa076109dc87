/*
 * Connects the mediation core to the Chartboost SDK: it checks string parameters, starts the SDK,
 * and builds interstitial, rewarded and banner adapters. Every entry point except isInitialized
 * first pushes consent to Chartboost. GDPR consent comes either from a vendor lookup or from a
 * legacy flag, and CCPA and COPPA consent are added when present. initialize suspends until
 * Chartboost's start callback fires, and only a successful start is recorded in the SingleInit
 * that isInitialized later queries. Bad parameters come back as the Either error instead of being
 * thrown.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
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
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.entities.Consent
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal class XMediatorChartboostMediationNetwork : MediationNetwork {
    /**
     * Shared by initialize and isInitialized; it only hears of parameters after a start with no
     * error, so a failed start is never recorded here.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Because of type erasure the cast only checks that params is a Map, so the values are not
        // checked as strings at this point.
        @Suppress("UNCHECKED_CAST")
        return when (val initResult = ChartboostInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> initResult.error.error()
            is Either.Success -> initOrchestrator.isInitializedFor(initResult.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before the init params are parsed, so it reaches Chartboost even when
        // those params turn out invalid and an error is returned.
        updateConsent(applicationContext, Consent.createFrom(params))
        @Suppress("UNCHECKED_CAST")
        return when (val initParamsValue = ChartboostInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Error -> initParamsValue.error.error()
            is Either.Success -> {
                val initParams = initParamsValue.value
                // The coroutine stays suspended until the start callback resumes safeContinuation,
                // and the value resumed there becomes the result of initialize.
                wrapCallback(coroutineContext) { safeContinuation ->
                    Chartboost.startWithAppId(
                        context = applicationContext,
                        appId = initParams.appId,
                        appSignature = initParams.appSignature,
                    ) { startError ->
                        if (startError != null) {
                            XMediatorLogger.warning(Category.chartboost) {
                                "onFailedToInit: with code ${startError.code.name} -> ${startError.exception?.message}"
                            }
                            // Callers only get the generic Initialization error; the SDK's code
                            // and exception message reach the log alone.
                            safeContinuation.resume(AdapterLoadError.Initialization.error())
                        } else {
                            // Recorded before resuming, so a caller that checks isInitialized
                            // right after initialize returns already sees the success.
                            initOrchestrator.wasInitializedWith(initParams)
                            safeContinuation.resume(Unit.success())
                        }
                    }

                    // This runs right after startWithAppId is called, not inside its callback, so
                    // it does not wait for start to finish; verbose true gives ALL, otherwise
                    // INTEGRATION.
                    Chartboost.setLoggingLevel(if (initParams.verbose) LoggingLevel.ALL else LoggingLevel.INTEGRATION)
                }
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent is refreshed for each adapter created, so any change since initialization
        // reaches Chartboost before that adapter exists.
        updateConsent(application, Consent.createFrom(params))
        @Suppress("UNCHECKED_CAST")
        return when (val adapterParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> adapterParams.error.error()
            is Either.Success -> ChartboostInterstitialAdapter(adapterParams.value).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(application, Consent.createFrom(params))
        @Suppress("UNCHECKED_CAST")
        return when (val adapterParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> adapterParams.error.error()
            is Either.Success -> ChartboostRewardedAdapter(adapterParams.value).success()
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // The same Application, viewed as a Context, is used both for consent and for the banner
        // adapter.
        val appContext: Context = application
        updateConsent(appContext, Consent.createFrom(params))
        @Suppress("UNCHECKED_CAST")
        return when (val adapterParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> adapterParams.error.error()
            is Either.Success -> ChartboostBannerAdapter(appContext, adapterParams.value, bannerSize).success()
        }
    }

    private fun updateConsent(
        appContext: Context,
        consent: Consent,
    ) {
        // Compared with true, so a null flag takes the legacy path just as false does.
        if (Consent.isConsentResolverEnabled == true) {
            updateConsent(appContext)
        } else {
            updateConsentLegacy(consent, appContext)
        }
        // When doNotSell is true the CCPA value is OPT_OUT_SALE, when false it is OPT_IN_SALE;
        // when it is null no CCPA consent is added.
        consent.doNotSell?.let { doNotSell ->
            val consentBoolean = if (doNotSell) {
                CCPA.CCPA_CONSENT.OPT_OUT_SALE
            } else {
                CCPA.CCPA_CONSENT.OPT_IN_SALE
            }
            Chartboost.addDataUseConsent(appContext, CCPA(consentBoolean))
        }
        // When isChildDirected is null, no COPPA consent is added.
        consent.isChildDirected?.let { childDirected ->
            Chartboost.addDataUseConsent(appContext, COPPA(childDirected))
        }
    }

    private fun updateConsentLegacy(
        consent: Consent,
        appContext: Context,
    ) {
        // A true hasUserConsent gives BEHAVIORAL and a false one gives NON_BEHAVIORAL; a null
        // value adds no GDPR consent.
        consent.hasUserConsent?.let { hasUserConsent ->
            val isBehavioral = if (hasUserConsent) {
                GDPR.GDPR_CONSENT.BEHAVIORAL
            } else {
                GDPR.GDPR_CONSENT.NON_BEHAVIORAL
            }
            Chartboost.addDataUseConsent(appContext, GDPR(isBehavioral))
        }
    }

    private fun updateConsent(appContext: Context) {
        val builder = StringBuilder()
        builder.append("Setting setHasUserConsent of vendorId:")
        // With vendor id 12 and hasAcConsent true, the log reads "Setting setHasUserConsent of
        // vendorId: 12 with value: true" and BEHAVIORAL is added. If the id or the lookup is null,
        // no GDPR consent is added, but a shorter line is still logged.
        Consent.acVendorId?.let { vendorId ->
            builder.append(" $vendorId")
            ConsentUtils.hasAcConsent(vendorId)?.let { hasUserConsent ->
                builder.append(" with value: $hasUserConsent")
                val isBehavioral = if (hasUserConsent) {
                    GDPR.GDPR_CONSENT.BEHAVIORAL
                } else {
                    GDPR.GDPR_CONSENT.NON_BEHAVIORAL
                }
                Chartboost.addDataUseConsent(appContext, GDPR(isBehavioral))
            }
        }
        XMediatorLogger.debug(Category.chartboost) {
            builder.toString()
        }
    }
}
