package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue

/**
 * What an ad told its listener, in order: `loaded`, `failedToLoad`, `showed`, `impression`,
 * `networkImpression`, `clicked`, `reward`, `dismissed`, `failedToShow`.
 */
class AdEvents : Interstitial.Listener, Rewarded.Listener, Banner.Listener {
    val names = mutableListOf<String>()
    var loadResult: LoadResult? = null
    var loadError: LoadError? = null
    var showError: ShowError? = null
    var prebidding: PrebiddingResults? = null

    override fun onPrebiddingFinished(result: PrebiddingResults) {
        prebidding = result
    }

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        names += "loaded"
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadError = loadError
        this.loadResult = loadResult
        names += "failedToLoad"
    }

    override fun onShowed() {
        names += "showed"
    }

    override fun onImpression(impressionData: ImpressionData) {
        names += "impression"
    }

    override fun onNetworkImpression(loadResult: LoadResult) {
        names += "networkImpression"
    }

    override fun onClicked() {
        names += "clicked"
    }

    override fun onEarnedReward() {
        names += "reward"
    }

    override fun onDismissed() {
        names += "dismissed"
    }

    override fun onFailedToShow(showError: ShowError) {
        this.showError = showError
        names += "failedToShow"
    }
}

/** Initialises the SDK for [appKey] and waits until every network of its configuration initialised. */
fun MediationServerRule.initialize(activity: Activity, appKey: String): Map<String, NetworkInitResult> {
    var init: InitResult? = null
    var result: MediationResult? = null
    XMediatorSdk.initialize(activity, appKey, InitSettings(), { init = it }, { result = it })
    assertTrue(await { init } is InitResult.Success)
    return await { result }.networks.associateBy { it.name }
}

/** Loads the interstitial and waits for the outcome. */
fun MediationServerRule.load(ad: Interstitial, events: AdEvents = AdEvents()): AdEvents {
    ad.setListener(events)
    ad.load()
    await { events.names.lastOrNull()?.takeIf { it == "loaded" || it == "failedToLoad" } }
    return events
}

/** Loads the rewarded ad and waits for the outcome. */
fun MediationServerRule.load(ad: Rewarded, events: AdEvents = AdEvents()): AdEvents {
    ad.setListener(events)
    ad.load()
    await { events.names.lastOrNull()?.takeIf { it == "loaded" || it == "failedToLoad" } }
    return events
}

/** Waits until the events include [name]. */
fun MediationServerRule.awaitEvent(events: AdEvents, name: String) {
    await { events.names.takeIf { name in it } }
}

/** Puts the banner on the activity's screen, waits for the [impression] event the network reports, if any, and taps the ad. */
fun MediationServerRule.showAndTap(activity: Activity, banner: Banner, events: AdEvents, impression: String? = "networkImpression") {
    activity.setContentView(banner.view)
    impression?.let { awaitEvent(events, it) }
    var ad = banner.view
    while (ad is android.view.ViewGroup && ad.childCount > 0) {
        ad = ad.getChildAt(0)
    }
    ad.performClick()
    awaitEvent(events, "clicked")
}

/** Shows the loaded interstitial and waits until it is dismissed. */
fun MediationServerRule.show(activity: Activity, interstitial: Interstitial): AdEvents {
    assertTrue(interstitial.isReady())
    val events = interstitial.getListener() as AdEvents
    interstitial.show(activity)
    awaitEvent(events, "dismissed")
    return events
}

/** Loads and shows the rewarded ad, and waits until it is dismissed. */
fun MediationServerRule.loadAndShow(activity: Activity, rewarded: Rewarded): AdEvents {
    val events = load(rewarded)
    rewarded.show(activity)
    awaitEvent(events, "dismissed")
    return events
}

/**
 * Through the placements of one network: a rewarded ad refuses a show before its load; the
 * interstitial loads (its instances go to [checkWaterfall]) and plays through; the rewarded ad plays
 * through with its reward; the banner counts the network's impression on screen and takes a tap.
 */
fun MediationServerRule.loadAndShowEachAdType(
    activity: Activity,
    network: String,
    checkWaterfall: (List<InstanceResult>) -> Unit,
) {
    val rewarded = Rewarded.create(activity, "$network-rewarded")
    val notLoaded = AdEvents().also { rewarded.setListener(it) }
    rewarded.show(activity)
    assertEquals(ShowError.NotRequested, notLoaded.showError)

    val interstitial = Interstitial.create(activity, "$network-interstitial")
    checkWaterfall(load(interstitial).loadResult!!.instances)
    assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), show(activity, interstitial).names)
    assertFalse(interstitial.isReady())

    assertEquals(
        listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"),
        loadAndShow(activity, rewarded).names,
    )

    val banner = Banner.create(activity, "$network-banner", Banner.Size.Phone)
    val bannerEvents = AdEvents().also { banner.listener = it }
    banner.load()
    awaitEvent(bannerEvents, "loaded")
    showAndTap(activity, banner, bannerEvents)
}
