/*
 * Loads one interstitial or rewarded ad through bids and the waterfall, then shows the filled
 * adapter and forwards its events. load fetches bids, reports the prebidding result, resolves the
 * waterfall on the main dispatcher and keeps the resulting WaterfallFill. show consumes that fill,
 * wiring a ShowEvents listener and, for rewarded ads, a reward listener before calling the
 * adapter. Each fill gets its own AdNotifier, which sends server events through the shared
 * NotifierService; the service is started as soon as the ad is constructed. destroy cancels any
 * pending load and drops the fill.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getNetworkName
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.drabenex.xmediator.core.domain.rewarded.RewardListener as AdapterRewardListener

/**
 * An interstitial or rewarded ad: loads through the waterfall, shows the instance that filled it once.
 * Only a rewarded ad passes on the rewards of its adapter.
 */
internal class FullscreenAd(
    private val placementId: String,
    private val rewarded: Boolean,
    private val resolver: WaterfallResolver,
    private val bidsProvider: BidsProvider,
    private val notifierService: NotifierService,
    dispatchers: DispatcherProvider = DispatcherProvider(),
) {
    var loadListener: LoadListener? = null
    var showListener: ShowListener? = null
    var rewardListener: RewardListener? = null

    /**
     * SupervisorJob keeps one failed load coroutine from cancelling the scope for later loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main())
    private var loading: Job? = null
    private var fill: WaterfallFill? = null

    init {
        notifierService.start(null)
    }

    fun load(customProperties: CustomProperties) {
        // A second load while one is running is ignored, not queued.
        if (loading?.isActive == true) return
        // A ready but unshown ad is discarded and its adapter destroyed before loading anew;
        // clearing the lifecycle id keeps events of the new attempt from carrying the old one
        // until notifyLoad sets it.
        fill?.adapter?.destroy()
        fill = null
        notifierService.setLifecycleId(null)
        loading = scope.launch {
            // Bids come first because the resolver takes them as input, so the listener hears the
            // prebidding outcome before the waterfall result.
            val bids = bidsProvider.fetchBids()
            loadListener?.onPrebiddingFinished(fromPrebiddingResult(bids))
            // NoFill still reports the per-instance load result, while RequestFailed carries only
            // the HTTP error.
            when (val result = resolver.resolve(null, bids, customProperties)) {
                is Either.Success -> {
                    fill = result.value
                    // notifyLoad stores the fill's load result in the service, so later events
                    // carry its lid and waterfall.
                    AdNotifier(notifierService, result.value).notifyLoad()
                    loadListener?.onLoaded(LoadResultMapper.toLoadResult(result.value.loadResult))
                }
                is Either.Error -> when (val error = result.error) {
                    is WaterfallError.NoFill ->
                        loadListener?.onFailedToLoad(LoadError.NoFill, LoadResultMapper.toLoadResult(error.loadResult))
                    is WaterfallError.RequestFailed ->
                        loadListener?.onFailedToLoad(LoadError.RequestFailed(error.httpError), null)
                }
            }
        }
    }

    /**
     * False while loading, after a show, or when the adapter is not Showable.
     */
    fun isReady(): Boolean = (fill?.adapter as? Showable)?.isReady() == true

    fun show(activity: Activity) {
        val current = fill
        val adapter = current?.adapter as? Showable
        // The error separates a show during a running load (Loading) from a show with nothing
        // loaded or already shown (NotRequested).
        if (current == null || adapter == null || !adapter.isReady()) {
            showListener?.onFailedToShow(if (loading?.isActive == true) ShowError.Loading else ShowError.NotRequested)
            return
        }
        // The fill is consumed before showing, so each loaded ad can be shown once and a new load
        // is needed afterwards.
        fill = null
        // A fresh AdNotifier for the show: its once-only impression guard is separate from the one
        // used for the load event.
        val notifier = AdNotifier(notifierService, current)
        adapter.showListener = ShowEvents(current, notifier)
        // Rewards are wired only for rewarded ads whose adapter is Rewardable; the earned_reward
        // event is sent before the app's listener runs.
        if (rewarded) (adapter as? Rewardable)?.rewardListener = object : AdapterRewardListener {
            override fun onEarnReward() {
                notifierService.send("earned_reward")
                rewardListener?.onEarnedReward()
            }
        }
        adapter.show(activity)
    }

    fun destroy() {
        // Cancelling the scope ends a pending load, and setLoadResult(null) sends the destroyed
        // event; an ad already shown is no longer in fill, and its adapter is destroyed by
        // onDismissed instead.
        scope.cancel()
        fill?.adapter?.destroy()
        fill = null
        notifierService.setLoadResult(null)
    }

    /**
     * The impression is the showing, unless the load result's impression config or the toggles make the network's
     * impression callback count.
     */
    private inner class ShowEvents(private val fill: WaterfallFill, private val notifier: AdNotifier) : AdapterShowListener {
        /**
         * Decided once per show: a true impressionConfig flag or the network's toggle moves the
         * impression from onShowed to onNetworkImpression, so exactly one of the two callbacks
         * reports it.
         */
        private val useNetworkCallback = fill.loadResult.impressionConfig?.trackNetworkImpression == true ||
            XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(fill.loadResult.getNetworkName())

        override fun onShowed() {
            showListener?.onShowed()
            if (!useNetworkCallback) notifyImpression()
        }

        override fun onNetworkImpression() {
            if (useNetworkCallback) notifyImpression()
        }

        private fun notifyImpression() {
            notifier.notifyImpression()
            // The server event is sent at most once per notifier, while ImpressionData reaches the
            // app only when from returns a value.
            ImpressionData.from(LoadResultMapper.toLoadResult(fill.loadResult), placementId)?.let {
                showListener?.onImpression(it)
            }
        }

        override fun onClicked() {
            notifier.notifyClick()
            showListener?.onClicked()
        }

        override fun onDismissed() {
            // The closed event is only recorded for the event viewer, not sent to the server, and
            // the adapter is destroyed before the app hears of the dismissal.
            notifierService.record(ViewerEvent.Type.Closed)
            fill.adapter.destroy()
            showListener?.onDismissed()
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            // Maps the adapter's failure to the public ShowError, keeping its code and name, and
            // reports it to the server before the listener.
            val error = when (adapterShowError) {
                is AdapterShowError.ShowFailed -> ShowError.ShowFailed(adapterShowError.adapterCode, adapterShowError.errorName)
            }
            notifier.notifyShowError(error)
            showListener?.onFailedToShow(error)
        }
    }
}
