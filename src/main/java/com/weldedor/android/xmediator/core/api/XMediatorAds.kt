package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.di.DIComponent

import kotlin.jvm.JvmStatic

object XMediatorAds {
    val consentInformation: ConsentInformation
        @JvmStatic
        get() = XMediatorSdk.consentInformation

    /**
     * InterstitialAds instance
     */
    private val interstitialAds = DIComponent.provideInterstitialAds()

    /**
     * Accessor property for InterstitialAds
     */
    @JvmStatic
    val interstitial: InterstitialAds get() = interstitialAds

    /**
     * RewardedAds instance
     */
    private val rewardedAds = DIComponent.provideRewardedAds()

    /**
     * Accessor property for RewardedAds
     */
    @JvmStatic
    val rewarded: RewardedAds get() = rewardedAds

    /**
     * BannerAds instance
     */
    private val bannerAds = DIComponent.provideBannerAds()

    /**
     * Accessor property for BannerAds
     */
    @JvmStatic
    val banner: BannerAds get() = bannerAds

    private val cmpProviderService = DIComponent.provideCMPProviderService()

    @JvmStatic
    val cmpProvider: CMPProviderService get() = cmpProviderService

    /**
     * Set consent information
     *
     * @param consentInformation Consent information
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        XMediatorLogger.info(category = Category.xMediatorAdsInit) {
            "Called #setConsentInformation"
        }
        XMediatorSdk.consentInformation = consentInformation
    }

    /**
     * Set user properties
     *
     * @param userProperties User properties
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        XMediatorLogger.info(category = Category.xMediatorAdsInit) {
            "Called #setUserProperties"
        }
        XMediatorSdk.setUserProperties(userProperties)
    }

    /**
     * Open SDK's debug Suite
     *
     * @param context Context of the activity or application to start the debug suite
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        XMediatorSdk.openDebuggingSuite(context)
    }

    /**
     * Initialize and start the SDK
     *
     * @param activity An Activity instance
     * @param appKey   App Key for this application
     * @param initSettings Init settings to be used on initialization
     * @param initCallback Callback to get the initialization result as #InitResult
     */
    @JvmStatic
    @JvmOverloads
    fun startWith(
            activity: Activity,
            appKey: String,
            initSettings: InitSettings = InitSettings(),
            initCallback: (InitResult) -> Unit
    ) {
        DIComponent.startWith(activity, initSettings.test, initSettings.verbose)
        XMediatorSdk.initialize(
            activity,
            appKey,
            initSettings,
            {
                XMediatorLogger.info(category = Category.xMediatorAdsInit) {
                    "Init finished, " +
                        "test:${initSettings.test}, " +
                        "verbose: ${initSettings.verbose}"
                }
                initCallback(it)
            }
        )

        XMediatorLogger.info(category = Category.xMediatorAdsInit) {
            "Called #startWith, " +
                "test:${initSettings.test}, " +
                "verbose: ${initSettings.verbose}"
        }
    }
}

private val Category.Companion.xMediatorAdsInit: Category
    get() = Category("XMediatorAds")
