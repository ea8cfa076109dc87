package com.drabenex.xmediator.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * What an ad told its listener, in order (`loaded`, `failedToLoad`, `showed`, `impression`, `networkImpression`,
 * `clicked`, `reward`, `dismissed`, `failedToShow`), with the last load's result and bids.
 */
class AdEvents : Interstitial.Listener, Rewarded.Listener, Banner.Listener {
    val events = mutableListOf<String>()
    var loadResult: LoadResult? = null
    var showError: ShowError? = null
    var prebidding: PrebiddingResults? = null

    /** The instance of the last load that filled the ad. */
    val filledBy: InstanceResult.Success get() = loadResult!!.successResultOrNull()!!

    /** Each instance of the last load that failed, by id. */
    val failures: Map<String, InstanceError>
        get() = loadResult!!.instances.filterIsInstance<InstanceResult.Failure>().associate { it.information.id to it.error }

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        events += "loaded"
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadResult = loadResult
        events += "failedToLoad"
    }

    override fun onPrebiddingFinished(result: PrebiddingResults) {
        prebidding = result
    }

    override fun onShowed() {
        events += "showed"
    }

    override fun onImpression(impressionData: ImpressionData) {
        events += "impression"
    }

    override fun onNetworkImpression(loadResult: LoadResult) {
        events += "networkImpression"
    }

    override fun onClicked() {
        events += "clicked"
    }

    override fun onEarnedReward() {
        events += "reward"
    }

    override fun onDismissed() {
        events += "dismissed"
    }

    override fun onFailedToShow(showError: ShowError) {
        this.showError = showError
        events += "failedToShow"
    }
}

/** Initialises the SDK for [appKey]; the init result of each configured network, by name. */
fun MediationServerRule.initialize(activity: Activity, appKey: String): Map<String, NetworkInitResult> {
    var result: MediationResult? = null
    XMediatorSdk.initialize(activity, appKey, InitSettings(), {}, { result = it })
    return await { result }.networks.associateBy { it.name }
}

/** Loads [ad] until it loads or fails. */
fun MediationServerRule.loadAd(ad: Interstitial): AdEvents = AdEvents().also { events ->
    ad.setListener(events)
    ad.load()
    await<List<String>> { events.events.takeIf { it.isNotEmpty() } }
}

fun MediationServerRule.loadAd(ad: Rewarded): AdEvents = AdEvents().also { events ->
    ad.setListener(events)
    ad.load()
    await<List<String>> { events.events.takeIf { it.isNotEmpty() } }
}

/** Shows a loaded fullscreen ad until it is dismissed or fails to show. */
fun MediationServerRule.showAd(events: AdEvents, show: () -> Unit): AdEvents = events.also {
    show()
    await<List<String>> { events.events.takeIf { "dismissed" in it || "failedToShow" in it } }
}

/** Loads an interstitial of [placementId] and shows it. */
fun MediationServerRule.showInterstitial(activity: Activity, placementId: String): AdEvents {
    val interstitial = Interstitial.create(activity, placementId)
    return showAd(loadAd(interstitial)) { interstitial.show(activity) }
}

/** Loads a rewarded ad of [placementId] and shows it. */
fun MediationServerRule.showRewarded(activity: Activity, placementId: String): AdEvents {
    val rewarded = Rewarded.create(activity, placementId)
    return showAd(loadAd(rewarded)) { rewarded.show(activity) }
}

/** Shows an interstitial of [placementId] as soon as it was asked to load: the show's error. */
fun showWhileLoading(activity: Activity, placementId: String): ShowError? {
    val events = AdEvents()
    Interstitial.create(activity, placementId).apply {
        setListener(events)
        load()
        show(activity)
    }
    return events.showError
}

/** Loads a phone banner of [placementId], puts it on the activity's window and taps the network's view in it. */
fun MediationServerRule.showBanner(activity: Activity, placementId: String): Pair<View, AdEvents> {
    val events = AdEvents()
    val banner = Banner.create(activity, placementId, Banner.Size.Phone).apply { listener = events }
    banner.load()
    await { events.loadResult }
    activity.setContentView(banner.view)
    await { events.events.takeIf { it.size > 1 } }
    val networkView = (banner.view as ViewGroup).getChildAt(0)
    networkView.performClick()
    await { events.events.takeIf { "clicked" in it } }
    return networkView to events
}
