/*
 * Represents one banner ad placement that the host app creates through the companion factory,
 * loads, embeds as a view and finally destroys. A load must first pass the state machine's Load
 * transition. It then fetches bids on a background dispatcher, reports the prebidding results and
 * resolves a waterfall. A fill is shown right away or handed to the auto-refresh timer, while an
 * error moves the machine to NoFill or RequestFailed and may schedule a retry. Showing a fill
 * swaps the adapter, embeds its view, notifies the listener and starts impression tracking. All
 * coroutine work runs in one main-dispatcher scope that destroy cancels.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdNotifier
import com.weldedor.android.xmediator.core.internal.AdNotifierProvider
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AutoRefreshTime
import com.weldedor.android.xmediator.core.internal.BannerLifecycleHandler
import com.weldedor.android.xmediator.core.internal.BannerState
import com.weldedor.android.xmediator.core.internal.BannerStateMachine
import com.weldedor.android.xmediator.core.internal.BidsProvider
import com.weldedor.android.xmediator.core.internal.DefaultImpressionNotifierFactory
import com.weldedor.android.xmediator.core.internal.DefaultImpressionTrackerFactory
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.EmbeddableInflater
import com.weldedor.android.xmediator.core.internal.ImpressionNotifier
import com.weldedor.android.xmediator.core.internal.ImpressionNotifierFactory
import com.weldedor.android.xmediator.core.internal.ImpressionNotifierListener
import com.weldedor.android.xmediator.core.internal.ImpressionTracker
import com.weldedor.android.xmediator.core.internal.ImpressionTrackerFactory
import com.weldedor.android.xmediator.core.internal.ImpressionTrackingConfig
import com.weldedor.android.xmediator.core.internal.LoadResult as LoadResult2
import com.weldedor.android.xmediator.core.internal.LoadResultMapper
import com.weldedor.android.xmediator.core.internal.NotifierService
import com.weldedor.android.xmediator.core.internal.RefreshTimer
import com.weldedor.android.xmediator.core.internal.RetryLoadConfiguration
import com.weldedor.android.xmediator.core.internal.RetryTimer
import com.weldedor.android.xmediator.core.internal.StateMachine
import com.weldedor.android.xmediator.core.internal.Viewable
import com.weldedor.android.xmediator.core.internal.WaterfallError
import com.weldedor.android.xmediator.core.internal.WaterfallFill
import com.weldedor.android.xmediator.core.internal.WaterfallResolver
import com.weldedor.android.xmediator.core.internal.XMediatorCore
import com.weldedor.android.xmediator.core.internal.fromPrebiddingResult
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The constructor is internal, so apps obtain instances through create. The two timer factories
 * and the impression factories have defaults, which lets the same class run with substituted
 * timers and trackers.
 */
class Banner internal constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: WaterfallResolver,
    internal var autoRefreshTime: AutoRefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: DispatcherProvider,
    internal val getBidsDefault: BidsProvider,
    internal val retryLoadConfiguration: RetryLoadConfiguration,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdNotifierProvider,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
    private val impressionNotifierFactory: ImpressionNotifierFactory = DefaultImpressionNotifierFactory(adTypeLogger),
    private val notifierService: NotifierService
) {

    companion object {
        /**
         * Factory function which returns a Banner instance to be used to display ads.
         *
         * @param activity current context
         * @param placementId id used to identify your placement on mediation config
         * @param size size of the banner that will be load
         * @return a Banner instance to be used to display ads.
         * @exception IllegalStateException when invoked without initializing XMediator
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            // Creation is refused unless the core reports itself initialized, so no Banner exists
            // without the core's dependencies.
            return if (XMediatorCore.isInitialized()) {
                XMediatorCore.createBanner(activity, placementId, size, test, verbose)
            } else {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
        }
    }

    /**
     * Sealed, so only these three fixed width and height pairs can be requested; for example, Mrec
     * is 300 by 250.
     */
    sealed class Size(val width: Int, val height: Int) {
        object Phone : Size(320, 50)
        object Tablet : Size(728, 90)
        object Mrec : Size(300, 250)
    }

    /**
     * Every member has a default body, so an implementer overrides only the events it cares about.
     * onImpression, onClicked and onPrebiddingFinished fall back to the parent interfaces'
     * defaults, and the rest do nothing.
     */
    interface Listener : LoadListener, ShowListener {
        /**
         * Banner has recorded an impression.
         *
         * @param impressionData Metadata about the impression.
         */
        override fun onImpression(impressionData: ImpressionData) = super.onImpression(impressionData)

        /**
         * Called when an impression is created from network SDK
         */
        fun onNetworkImpression(loadResult: LoadResult) = Unit

        /**
         * Banner has recorded a click.
         */
        override fun onClicked() {
            super.onClicked()
        }

        /**
         * Banner was closed.
         */
        override fun onDismissed() = Unit

        /**
         * Banner failed to show.
         *
         * @param showError information about the occurred error.
         */
        override fun onFailedToShow(showError: ShowError) = Unit

        /**
         * Banner was fully shown to the user.
         */
        override fun onShowed() = Unit


        override fun onPrebiddingFinished(result: PrebiddingResults) = super.onPrebiddingFinished(result)
    }

    /**
     * Every callback is invoked through a safe call, so events raised while this is null are
     * simply dropped.
     */
    var listener: Listener? = null

    /**
     * Guards load and destroy: each checks the current node for a transition, and an invalid one
     * is reported through onInvalidTransition while the call returns with no other effect.
     */
    internal val stateMachine = BannerStateMachine(BannerStateMachineClosure(this))

    /**
     * Null until processAutoRefresh runs with auto-refresh enabled. In onWaterfallResult, its
     * nullness decides whether a new fill is shown at once or deferred to the timer's next action.
     */
    internal var autoRefreshTimer: RefreshTimer? = null
    private var autoLoadTimer: RefreshTimer? = null

    /**
     * Only this class replaces it. processWaterfallLoad swaps it, and it is cleared when the
     * adapter has no view and on destroy.
     */
    internal var adapter: BannerAdapter? = null
        private set
    private var loadJob: Job? = null
    internal var adNotifier: AdNotifier? = null
    /**
     * The SupervisorJob keeps one failing child, such as a load job, from cancelling the
     * visibility observer or the lifecycle observation. Cancelling this scope in destroy ends all
     * of them.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main())
    internal var customProperties = CustomProperties()
    /**
     * Created once per banner for this uuid and reused across fills through reset rather than
     * recreated.
     */
    private var impressionTracker: ImpressionTracker? = impressionTrackerFactory.create(uuid)
    /**
     * Built from the scope's context, so it runs on the main dispatcher. It is paused and resumed
     * by the app-visibility observer set up in init.
     */
    private val retryTimer = RetryTimer(SupervisorJob() + scope.coroutineContext, "Retry", uuid)
    private var impressionNotifier: ImpressionNotifier? = null
    /**
     * When set, replaces the configured retry delay. A non-retry load clears it, so only retries
     * carry it forward.
     */
    internal var retryDelayOverride: Int? = null

    /**
     * The visibility observer and lifecycle observation are launched in the scope, so they stop
     * when destroy cancels it.
     */
    init {
        observeAppVisibilityForRetry()
        log(Level.INFO) { "Banner created for waterfall: $placementId" }
        scope.launch {
            bannerLifecycleHandler.observe(this@Banner)
        }
        notifierService.start(null)
    }

    /**
     * Makes the retry countdown advance only while the app is in the foreground.
     */
    private fun observeAppVisibilityForRetry() {
        appVisibilityState.visibility().onEach {
            when (it) {
                AppVisibility.FOREGROUND -> retryTimer.resume()
                AppVisibility.BACKGROUND -> retryTimer.pause()
            }
        }.launchIn(scope)
    }

    // region api

    internal val currentState: StateMachine.Node<BannerState>
        get() = stateMachine.machine.current

    /**
     * Starts loading a banner.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        // Only under this toggle does a manual load touch the auto-refresh timer.
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            autoRefreshTimer?.reset()
        }
        internalLoad(false, customProperties, manual = true)
    }

    /**
     * Shared by manual and automatic loads. For example, manual = true with retry = false logs
     * "manually" with an empty retry suffix, while retry = true appends " (retry fired)".
     */
    internal fun internalLoad(retry: Boolean, customProperties: CustomProperties, manual: Boolean) {
        val loadingSource = if (manual) "manually" else "automatically"
        val retrySignal = if (retry) " (retry fired)" else ""
        adTypeLogger.log(Level.INFO, BannerLogLoadClosure(loadingSource, retrySignal))
        val machine = stateMachine.machine
        // A rejected Load returns before anything is cancelled, so an in-flight load, pending
        // retry and auto-load timer keep running.
        val transition = machine.current.next(BannerState.Load) ?: run {
            machine.onInvalidTransition(machine.current, BannerState.Load)
            return
        }
        machine.moveTo(transition)
        // Cancelling the previous load job, the pending retry and the auto-load timer leaves a
        // single load pipeline active.
        loadJob?.cancel()
        retryTimer.cancel()
        autoLoadTimer?.stop()
        // A retry keeps the current override, so the next failure reuses the same delay.
        if (!retry) {
            retryDelayOverride = null
        }
        this.customProperties = customProperties
        // Clears the lifecycle id before the new load's results arrive.
        notifierService.setLifecycleId(null)
        loadJob = scope.launch {
            // Bids are gathered on the background dispatcher, and the coroutine resumes on the
            // scope's main dispatcher with the result.
            val bidResults = withContext(
                coroutineDispatchers.background(),
                BannerInternalLoadBidResultsClosure1x1x1(this@Banner)
            )
            listener?.onPrebiddingFinished(fromPrebiddingResult(bidResults))
            // Under the toggle, each load gets a fresh random UUID to pass to the resolver;
            // otherwise the resolver receives null.
            val clientLifecycleId =
                if (XMediatorToggles.useClientLifecycleId) UUID.randomUUID().toString() else null

            onWaterfallResult(resolveWaterfall.resolve(clientLifecycleId, bidResults, customProperties))
        }
    }

    /**
     * Receives Either<*, *> and casts a success value to WaterfallFill, so a success carrying any
     * other type throws ClassCastException.
     */
    internal fun onWaterfallResult(waterfallResult: Either<*, *>) {
        when (waterfallResult) {
            is Either.Success -> {
                val waterfallFill = waterfallResult.value as WaterfallFill
                adTypeLogger.log(Level.INFO, BannerOnWaterfallFillClosure(waterfallFill))
                adTypeLogger.log(Level.DEBUG, BannerOnWaterfallFillClosure2(waterfallFill))
                // Built once, then either invoked immediately or installed as the auto-refresh
                // timer's action, replacing any action set earlier.
                val callback: () -> Unit = BannerAutorefreshOnWaterfallFillCallbackClosure(this, waterfallFill)
                // Nothing is displayed yet or no auto-refresh is running: show right away, otherwise wait for the next auto-refresh.
                if (adapter == null || autoRefreshTimer == null) {
                    callback()
                } else {
                    autoRefreshTimer?.setAction(callback)
                }
            }
            is Either.Error -> {
                // Any other error type returns here, with no state change, no listener call and no
                // retry.
                when (val t = waterfallResult.error) {
                    is WaterfallError.NoFill -> {
                        adTypeLogger.log(Level.INFO, BannerOnWaterfallNoFillClosure)
                        adTypeLogger.log(Level.DEBUG, BannerOnWaterfallNoFillClosure2(t))
                        // The listener hears of the no-fill only if the machine accepts the NoFill
                        // transition.
                        val machine = stateMachine.machine
                        val toNoFill = BannerState.NoFill
                        val newTransition = machine.current.next(toNoFill)
                        if (newTransition != null) {
                            machine.moveTo(newTransition)
                            listener?.onFailedToLoad(LoadError.NoFill, LoadResultMapper.toLoadResult(t.loadResult))
                        } else {
                            machine.onInvalidTransition(machine.current, toNoFill)
                        }
                    }
                    is WaterfallError.RequestFailed -> {
                        adTypeLogger.log(Level.INFO, BannerOnWaterfallRequestFailedClosure(t))
                        val machine = stateMachine.machine
                        val toRequestFailed = BannerState.RequestFailed
                        val newTransition = machine.current.next(toRequestFailed)
                        if (newTransition != null) {
                            machine.moveTo(newTransition)
                            // Unlike NoFill, a request failure passes no load result to the
                            // listener, only the HTTP error.
                            listener?.onFailedToLoad(
                                LoadError.RequestFailed(
                                    t.httpError
                                ), null
                            )
                        } else {
                            machine.onInvalidTransition(machine.current, toRequestFailed)
                        }
                    }
                    else -> return
                }

                (retryLoadConfiguration as? RetryLoadConfiguration.Enabled)?.let {
                    // The retry is scheduled even when the failure transition was rejected. For
                    // example, an override of 5 with delaySeconds 30 schedules after 5 seconds;
                    // with no override, after 30.
                    val timeInSeconds = retryDelayOverride ?: it.delaySeconds
                    retryTimer.schedule(timeInSeconds, BannerScheduleRetryClosure(this, timeInSeconds))
                }
            }
        }
    }

    /**
     * Does nothing unless auto-refresh is enabled. Both timers watch the viewable's
     * beingShownFlow, and getViewable()!! throws NullPointerException if the inflater has no
     * viewable.
     */
    internal fun processAutoRefresh() {
        val refreshTime = autoRefreshTime
        if (refreshTime is AutoRefreshTime.Enabled) {
            val autoLoadDelay = refreshTime.autoLoadDelay
            autoLoadTimer = autoLoadTimerFactory.create(
                SupervisorJob() + coroutineDispatchers.main(),
                "NewAutoload",
                uuid,
                getViewable()!!.beingShownFlow
            )
            autoLoadTimer?.setAction(BannerProcessAutoRefreshClosure(this))
            autoLoadTimer?.start(autoLoadDelay)
            // The old auto-refresh timer is stopped before it is replaced, so its action cannot
            // fire alongside the new one.
            autoRefreshTimer?.stop()
            autoRefreshTimer = autoRefreshTimerFactory.create(
                SupervisorJob() + coroutineDispatchers.main(),
                "NewAutorefresh",
                uuid,
                getViewable()!!.beingShownFlow
            )
            autoRefreshTimer?.setAction(BannerProcessAutoRefreshClosure2(this))
            autoRefreshTimer?.start(refreshTime.autoRefreshDelay)
        }
    }

    /**
     * The order matters here. The fill's notifier is stored and notified first. Then the old
     * adapter loses its show listener before it is destroyed, so late callbacks from it never
     * reach the app.
     */
    internal fun processWaterfallLoad(waterfallFill: WaterfallFill) {
        val notifier = adNotifierProvider.provide(waterfallFill)
        adNotifier = notifier
        notifier.notifyLoad()
        adapter?.showListener = null
        adapter?.destroy()
        // Throws ClassCastException if the fill's adapter is not a BannerAdapter.
        adapter = waterfallFill.adapter as BannerAdapter
        // A missing view is reported as RequestFailed with "null_view" and the adapter is dropped.
        // No impression tracking starts and the state machine is not moved.
        val bannerView = adapter?.view ?: run {
            adTypeLogger.log(Level.ERROR, BannerProcessWaterfallLoadBannerViewClosure1x1(this))
            listener?.onFailedToLoad(LoadError.RequestFailed(HttpError.Unexpected("null_view")), null)
            adapter = null
            return
        }
        embeddableInflater.embed(bannerView)
        // The view getter throws IllegalStateException if the inflater no longer holds a view.
        if (!view.isShown) {
            adTypeLogger.log(Level.DEBUG, BannerProcessWaterfallLoadClosure)
        }
        listener?.onLoaded(LoadResultMapper.toLoadResult(waterfallFill.loadResult))
        // The show listener is attached only after onLoaded, and it carries this fill's load
        // result for its logs and mapping.
        adapter?.showListener = BannerAdapterListener(waterfallFill.loadResult)
        // The toggle chooses between the impression-notifier path and the older tracker path; only
        // one runs per fill.
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            scheduleImpressionV2(waterfallFill, adNotifier!!)
        } else {
            scheduleImpressionTracker(waterfallFill)
        }
    }

    /**
     * The previous tracker and notifier are torn down first, so at most one impression path stays
     * active. The new notifier is created before the viewable check, so without a viewable it
     * exists but observes nothing.
     */
    private fun scheduleImpressionV2(waterfallFill: WaterfallFill, notifier: AdNotifier) {
        impressionTracker?.reset()
        impressionNotifier?.destroy()
        impressionNotifier = null
        impressionNotifier = impressionNotifierFactory.create(uuid, placementId, waterfallFill, notifier)
        val viewable = embeddableInflater.viewable() ?: run {
            XMediatorLogger.warning(Category.Banner, BannerScheduleImpressionV2ViewableClosure1x1)
            return
        }
        impressionNotifier?.observe(viewable, BannerImpressionNotifierListener())
    }

    /**
     * Also clears the notifier path, so switching the toggle between fills leaves no stale
     * observer behind.
     */
    private fun scheduleImpressionTracker(waterfallFill: WaterfallFill) {
        impressionTracker?.reset()
        impressionNotifier?.destroy()
        impressionNotifier = null
        // The network reports the impression itself, no tracker needed.
        if (useNetworkCallback(waterfallFill.loadResult) && adapter?.networkImpressionAware == true) {
            return
        }
        XMediatorLogger.debug(Category.Banner, BannerScheduleImpressionTrackerClosure)
        // A missing config is logged and replaced by the default, so tracking still runs.
        val config = waterfallFill.loadResult.impressionConfig ?: run {
            XMediatorLogger.warning(Category.Banner, BannerScheduleImpressionTrackerConfigClosure1x1)
            ImpressionTrackingConfig.DEFAULT
        }
        val viewable = embeddableInflater.viewable() ?: run {
            XMediatorLogger.warning(Category.Banner, BannerScheduleImpressionTrackerViewableClosure1x1)
            return
        }
        impressionTracker?.track(viewable, config, BannerScheduleImpressionTrackerClosure2(this, waterfallFill))
    }

    /**
     * Example: with impressionConfig null, the first test is false, and the result depends only on
     * the network toggle for that network name.
     */
    internal fun useNetworkCallback(loadResult: LoadResult2): Boolean =
        loadResult.impressionConfig?.trackNetworkImpression == true ||
            XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(loadResult.getNetworkName())

    /**
     * The ad notifier always gets both impression and completion, but the listener hears only when
     * ImpressionData.from returns non-null.
     */
    internal fun notifyImpression(loadResult: LoadResult2) {
        adTypeLogger.log(Level.INFO, BannerNotifyImpressionClosure(loadResult))
        adNotifier?.notifyImpression()
        adNotifier?.notifyImpressionComplete()
        ImpressionData.from(LoadResultMapper.toLoadResult(loadResult), placementId)?.let {
            listener?.onImpression(it)
        }
    }

    /**
     * Only logs and informs the listener; the state machine is left unchanged and no load result
     * is passed.
     */
    internal fun notifyLoadErrorAlreadyUsed() {
        adTypeLogger.log(Level.WARN, BannerNotifyLoadErrorAlreadyUsedClosure)
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * Destroys views and leaves the object ready to be garbage collected.
     */
    fun destroy() {
        adTypeLogger.log(Level.INFO, BannerDestroyClosure)
        val machine = stateMachine.machine
        val transition = machine.current.next(BannerState.Destroy) ?: run {
            machine.onInvalidTransition(machine.current, BannerState.Destroy)
            return
        }
        machine.moveTo(transition)
        scope.cancel()
        embeddableInflater.destroy()
        adapter?.showListener = null
        adapter?.destroy()
        adapter = null
        retryTimer.cancel()
        autoRefreshTimer?.stop()
        autoLoadTimer?.stop()
        notifierService.setLoadResult(null)
        impressionTracker?.reset()
        impressionNotifier?.destroy()
        impressionNotifier = null
    }

    /**
     * Pauses the auto-load and auto-refresh timers.
     */
    internal fun pause() {
        // The retry timer is not touched here; only the app-visibility observer pauses and resumes
        // it.
        adTypeLogger.log(Level.INFO, BannerPauseClosure)
        autoLoadTimer?.pause()
        autoRefreshTimer?.pause()
    }

    /**
     * Resumes the auto-load and auto-refresh timers.
     */
    internal fun resume() {
        adTypeLogger.log(Level.INFO, BannerResumeClosure)
        autoLoadTimer?.resume()
        autoRefreshTimer?.resume()
    }

    /**
     * The root view of the Banner hierarchy.
     */
    val view: View
        get() = embeddableInflater.view
            ?: throw IllegalStateException("Failed to get Banner view. Banner is already" + " destroyed.")

    // endregion

    internal fun getViewable(): Viewable? = embeddableInflater.viewable()

    /**
     * The message is passed as a lambda, so the string is only built if the logger asks for it.
     */
    internal fun log(level: Level, message: () -> String) {
        adTypeLogger.log(level, message)
    }

    /**
     * An inner class, so it reads the banner's current listener at call time rather than the one
     * set when it was created.
     */
    internal inner class BannerImpressionNotifierListener : ImpressionNotifierListener {

        override fun notifyImpression(data: ImpressionData) {
            listener?.onImpression(data)
        }
    }

    /**
     * Bound to the load result of one fill, so the logs and mapped results refer to the fill that
     * raised the event.
     */
    internal inner class BannerAdapterListener(
        private val loadResult: LoadResult2,
    ) : AdapterShowListener {
        override fun onClicked() {
            log(Level.INFO) { "(lid:${loadResult.lid}) Received showListener#onClicked" }
            adNotifier?.notifyClick()
            listener?.onClicked()
        }

        /**
         * Under the toggle, the event goes only to the impression notifier and the app listener is
         * not called here. Otherwise the listener always gets onNetworkImpression, and a full
         * impression is reported only when useNetworkCallback holds.
         */
        override fun onNetworkImpression() {
            if (XMediatorToggles.bannerNetworkMissingImpression) {
                impressionNotifier?.onNetworkImpression()
            } else {
                log(Level.INFO) {
                    "(lid:${loadResult.lid}) Received showListener#onNetworkImpression - Network: ${
                        loadResult.getNetworkName()
                    }"
                }
                listener?.onNetworkImpression(LoadResultMapper.toLoadResult(loadResult))

                if (useNetworkCallback(loadResult)) {
                    notifyImpression(loadResult)
                }
            }
        }

        /**
         * Show failures from the adapter are dropped, and the app listener's onFailedToShow is
         * never called from here.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) = Unit

        override fun onDismissed() {
            log(Level.DEBUG, BannerBannerAdapterListenerOnDismissedClosure)
            listener?.onDismissed()
        }

        override fun onShowed() {
            log(Level.DEBUG, BannerBannerAdapterListenerOnShowedClosure)
            listener?.onShowed()
        }
    }
}
