/*
 * Wires the SDK by hand as a process-wide object: startWith records the flags and activity and
 * attaches the application once, the provide functions build a new public ad object on each call,
 * and the debugging suite draws on single shared repositories. One InMemoryNetworkRepository is
 * handed to the suite repository, the network status service and the networks consent service, so
 * all of them read the same partners. Lazy members and functions that touch application need
 * attach to have run first, or reading the lateinit property throws.
 */
package com.weldedor.android.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.infrastructure.PartnersNetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportPresenter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.HeliumAdaptersNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.PartnersNetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.internal.AdapterVersionsProvider
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.ConsentManager
import com.weldedor.android.xmediator.core.internal.ConsentManagerSources
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.InitializationData
import com.weldedor.android.xmediator.core.internal.Session
import com.weldedor.android.xmediator.core.internal.TimeProvider
import com.weldedor.android.xmediator.core.internal.XMediatorCore
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient

/**
 * The SDK's container: the application, the current activity, the objects of the public API and those
 * of the debugging suite.
 */
internal object DIComponent {
    /**
     * Set only by attach; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set

    /**
     * attach registers it as the lifecycle callbacks, so resumes are tracked only after that.
     */
    val activityProvider = ActivityProvider()

    /**
     * Written only by startWith, so each call overwrites both flags even when attach then returns
     * early.
     */
    var test: Boolean = false
        private set
    var verbose: Boolean = false
        private set

    @Synchronized
    fun attach(application: Application) {
        // Together with @Synchronized this makes the first application win; later calls return
        // before registering callbacks a second time.
        if (this::application.isInitialized) return
        this.application = application
        application.registerActivityLifecycleCallbacks(activityProvider)
        AppVisibilityState.register(application)
        XMediatorCore.consentManager().attach(application)
    }

    /**
     * Flags and activity are stored before attach, so a repeated startWith still updates them, and
     * the provider has an activity before any onActivityResumed.
     */
    fun startWith(activity: Activity, test: Boolean, verbose: Boolean) {
        this.test = test
        this.verbose = verbose
        activityProvider.update(activity)
        attach(activity.application)
    }

    /**
     * Fetched from XMediatorCore on each call rather than stored here.
     */
    fun consent(): ConsentManager = XMediatorCore.consentManager()

    /**
     * The same notifier goes to the ads object and to the wrapper factory, and a new chain is
     * built on every call.
     */
    fun provideInterstitialAds(): InterstitialAds {
        val eventNotifier = FullscreenEventNotifier<InterstitialAds.Listener>()
        return InterstitialAds(
            eventNotifier,
            FullscreenAds(AutoLoadingAdFactory<Interstitial>(InterstitialFullscreenWrapperFactory(eventNotifier)))
        )
    }

    /**
     * Same wiring as interstitials, with the rewarded listener type.
     */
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

    private const val NETWORK_IMAGES_URL_KEY = "com.drabenex.xmediator.core.NETWORK_IMAGES_URL"

    private val dispatchers = DispatcherProvider()
    private val timeProvider = TimeProvider()
    /**
     * One instance serves as the report presenter's consent repository and as both sources of
     * GetConsent.
     */
    private val consentSources by lazy { ConsentManagerSources(consent()) }
    private val networkRepository = InMemoryNetworkRepository()
    private val debuggingSuiteRepository: DebuggingSuiteRepository = DebuggingSuiteRepositoryDefault(networkRepository)
    private val eventViewerRepository = InMemoryEventViewerRepository()
    private val saveViewerEvent = SaveViewerEvent(timeProvider, eventViewerRepository)
    /**
     * Built from application on first use, so that use must come after attach.
     */
    private val appDetails by lazy { AppDetails.from(application) }
    /**
     * Its lambda always yields an empty map, so the reflection mapper gets no versions from this
     * provider.
     */
    private val adapterVersionsProvider = AdapterVersionsProvider { emptyMap() }
    /**
     * Built on first access; the reflection mapper sits inside the caching mapper along with the
     * two extra providers.
     */
    private val networkStatusService by lazy {
        PartnersNetworkStatusService(
            networkRepository,
            CacheNetworkStatusMapperService(
                ReflectionNetworkStatusMapperService(adapterVersionsProvider, dispatchers),
                listOf(HeliumAdaptersNetworkStatusProvider(dispatchers), MetaViaAdMobNetworkStatusProvider(dispatchers)),
                dispatchers,
            ),
        )
    }
    private val networksConsentService by lazy {
        PartnersNetworksConsentService(debuggingSuiteRepository, networkRepository, consent())
    }
    /**
     * One lazy instance keeps a single DataStore on this file, which DataStore requires within a
     * process; the file lives under the app's filesDir.
     */
    private val selectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(
            PreferenceDataStoreFactory.create {
                File(application.filesDir, "datastore/com_weldedor_xmediator_debugging_suite.preferences_pb")
            }
        )
    }
    /**
     * The OkHttpClient is made on first use of the downloader and reused after.
     */
    private val imageDownloader: ImageDownloader by lazy { OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository) }
    private val gestureDetector by lazy { OneShakeDetector(application) }
    /**
     * Keeps the detector from starting more than once, even with concurrent calls.
     */
    private val gestureDetectorStarted = AtomicBoolean(false)

    /** Hands the debugging suite the outcome of an initialisation: [session] is null when it failed. */
    fun initializationFinished(activity: Activity, session: Session?) {
        // Set on every call, failed ones included, so the report's app details appear either way.
        debuggingSuiteRepository.setAppDetails(appDetails)
        // A non-null session becomes success carrying its networks; a null one becomes
        // error(InitResult.Error.RequestFailed).
        debuggingSuiteRepository.setInitializationResult(
            session?.let { success(InitializationData(it.networks)) } ?: error(InitResult.Error.RequestFailed)
        )
        // compareAndSet comes last, so the flag flips only when the other checks pass; a failed or
        // disabled run leaves it false, and a later successful one can still start the detector.
        if (session != null &&
            XMediatorToggles.isDebuggerSuiteEnabled &&
            XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled &&
            gestureDetectorStarted.compareAndSet(false, true)
        ) {
            // The detector gets only a weak reference to the activity.
            gestureDetector.start(WeakReference(activity))
        }
    }

    fun appDetails(): AppDetails = appDetails

    fun saveViewerEvent(): SaveViewerEvent = saveViewerEvent

    fun timeProvider(): TimeProvider = timeProvider

    fun imageDownloader(): ImageDownloader = imageDownloader

    /** Where the network logos are, from the app's `com.drabenex.xmediator.core.NETWORK_IMAGES_URL` meta-data. */
    fun networkImagesUrl(): String =
        application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(NETWORK_IMAGES_URL_KEY)?.let { it.trimEnd('/') + "/" }.orEmpty()

    /** The network the waterfall is restricted to while an in-app test runs. */
    suspend fun testedNetwork(): String? =
        if (XMediatorToggles.liveTestingEnabled && this::application.isInitialized) getSelectedNetwork().execute() else null

    /**
     * Chosen once at call time: an object made before XMediatorCore is initialised stays
     * MainMenuNotInitialized.
     */
    fun mainMenuContract(): MainMenuContract =
        if (XMediatorCore.isInitialized()) {
            MainMenuViewModel(getSelectedNetwork(), ClearSelectedNetwork(selectedNetworkRepository))
        } else {
            MainMenuNotInitialized()
        }

    /**
     * Each view model reads the same event repository that saveViewerEvent writes to.
     */
    fun eventViewerViewModel(): EventViewerViewModel = EventViewerViewModel(GetLatestEvents(eventViewerRepository))

    /**
     * Both use cases share the suite repository and consent sources with the other screens.
     */
    fun privacySettingsViewModel(): PrivacySettingsViewModel = PrivacySettingsViewModel(
        GetConsent(debuggingSuiteRepository, consentSources, consentSources),
        GetNetworksConsent(networksConsentService),
    )

    /**
     * The new view model starts collecting in its constructor, so the caller must call onCleared
     * to stop it.
     */
    fun makeCMPVendorsViewModel(): CMPVendorsViewModel = CMPVendorsViewModel(GetNetworksConsent(networksConsentService))

    /**
     * The key lambda runs whenever app details emit, so a missing session shows an empty key; each
     * call makes a presenter whose scope its caller ends with onCleared.
     */
    fun integrationReportPresenter(): IntegrationReportContract = IntegrationReportPresenter(
        debuggingSuiteRepository,
        networkStatusService,
        consentSources,
        appKey = { XMediatorCore.initializer().session?.appKey },
    )

    /**
     * The selected network repository is passed inside the save and clear actions and also on its
     * own.
     */
    fun inAppNetworkTestingViewModel(): InAppNetworkTestingContract = InAppNetworkTestingViewModel(
        GetTestableNetworks(debuggingSuiteRepository, networkStatusService),
        SaveSelectedNetwork(selectedNetworkRepository),
        ClearSelectedNetwork(selectedNetworkRepository),
        selectedNetworkRepository,
    )

    /**
     * A fresh use case per call over the shared repositories, used by testedNetwork and the main
     * menu.
     */
    private fun getSelectedNetwork() =
        GetSelectedNetwork(debuggingSuiteRepository, selectedNetworkRepository, networkStatusService)
}
