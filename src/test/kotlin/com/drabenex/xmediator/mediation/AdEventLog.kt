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
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * What an ad told its listener, in order: `loaded`, `failed`, `showed`, `impression`, `networkImpression`, `clicked`,
 * `reward`, `dismissed`, `showFailed`.
 */
class AdEventLog : Interstitial.Listener, Rewarded.Listener, Banner.Listener {
    val events = mutableListOf<String>()
    var loadResult: LoadResult? = null
    var loadError: LoadError? = null
    var showError: ShowError? = null
    var prebidding: PrebiddingResults? = null

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        events += "loaded"
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadError = loadError
        this.loadResult = loadResult
        events += "failed"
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
        events += "showFailed"
    }
}

/** Initialises the SDK for [appKey]; the init result of each configured network, by name. */
fun MediationServerRule.initialise(activity: Activity, appKey: String): Map<String, NetworkInitResult> {
    var result: MediationResult? = null
    XMediatorSdk.initialize(activity, appKey, InitSettings(), {}, { result = it })
    return await { result }.networks.associateBy { it.name }
}

/** Loads [ad] until it loads or fails. */
fun MediationServerRule.load(ad: Interstitial): AdEventLog = AdEventLog().also { events ->
    ad.setListener(events)
    ad.load()
    await<List<String>> { events.events.takeIf { it.isNotEmpty() } }
}

fun MediationServerRule.load(ad: Rewarded): AdEventLog = AdEventLog().also { events ->
    ad.setListener(events)
    ad.load()
    await<List<String>> { events.events.takeIf { it.isNotEmpty() } }
}

/** Shows a loaded fullscreen ad until it is dismissed. */
fun MediationServerRule.show(events: AdEventLog, show: () -> Unit): AdEventLog = events.also {
    show()
    await<List<String>> { events.events.takeIf { "dismissed" in it } }
}

/** Loads [banner], puts it on screen until its impression, then taps the ad in it. */
fun MediationServerRule.loadShowAndClick(banner: Banner, activity: Activity): AdEventLog = AdEventLog().also { events ->
    banner.listener = events
    banner.load()
    await { events.loadResult }
    activity.setContentView(banner.view)
    await { events.events.takeIf { "impression" in it } }
    adViewOf(banner.view).performClick()
}

private fun adViewOf(view: View): View =
    if (view is ViewGroup && view.childCount > 0) adViewOf(view.getChildAt(0)) else view
