package com.weldedor.android.xmediator.core.di

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.internal.ConsentManager
import com.weldedor.android.xmediator.core.internal.XMediatorCore

/**
 * The SDK's container: the application, the current activity and the objects of the public API.
 */
internal object DIComponent {
    lateinit var application: Application
        private set

    val activityProvider = ActivityProvider()

    var test: Boolean = false
        private set
    var verbose: Boolean = false
        private set

    @Synchronized
    fun attach(application: Application) {
        if (this::application.isInitialized) return
        this.application = application
        application.registerActivityLifecycleCallbacks(activityProvider)
        AppVisibilityState.register(application)
        XMediatorCore.consentManager().attach(application)
    }

    fun startWith(activity: Activity, test: Boolean, verbose: Boolean) {
        this.test = test
        this.verbose = verbose
        activityProvider.update(activity)
        attach(activity.application)
    }

    fun consent(): ConsentManager = XMediatorCore.consentManager()

    fun provideInterstitialAds(): InterstitialAds {
        val eventNotifier = FullscreenEventNotifier<InterstitialAds.Listener>()
        return InterstitialAds(
            eventNotifier,
            FullscreenAds(AutoLoadingAdFactory<Interstitial>(InterstitialFullscreenWrapperFactory(eventNotifier)))
        )
    }

    fun provideRewardedAds(): RewardedAds {
        val eventNotifier = FullscreenEventNotifier<RewardedAds.Listener>()
        return RewardedAds(
            eventNotifier,
            FullscreenAds(AutoLoadingAdFactory<Rewarded>(RewardedFullscreenWrapperFactory(eventNotifier)))
        )
    }

    fun provideBannerAds(): BannerAds {
        val eventNotifier = BannerEventNotifier()
        return BannerAds(eventNotifier, BannerWrapperFactory(eventNotifier))
    }

    fun provideCMPProviderService(): CMPProviderService = CMPProviderService()
}
