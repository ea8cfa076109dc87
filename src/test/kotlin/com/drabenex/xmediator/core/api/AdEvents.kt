package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue

/**
 * What an ad told its listener, in order (`loaded`, `failedToLoad`, `showed`, `impression`, `networkImpression`,
 * `clicked`, `reward`, `dismissed`, `failedToShow`; from `XMediatorAds`' listeners followed by `'placementId'`),
 * with the last load's result and bids, the last impression and every show error.
 */
class AdEvents : Interstitial.Listener, Rewarded.Listener, Banner.Listener, InterstitialAds.Listener, RewardedAds.Listener {
    /**
     * Callback names in arrival order. The helpers below wait on this list and compare it whole,
     * so each callback appends exactly one name.
     */
    val events = mutableListOf<String>()
    var loadResult: LoadResult? = null
    /**
     * Set only by a failed load and never cleared by a later success.
     */
    var loadError: LoadError? = null
    val showErrors = mutableListOf<ShowError>()
    var prebidding: PrebiddingResults? = null
    var impression: ImpressionData? = null

    /** The instance of the last load that filled the ad. */
    val filledBy: InstanceResult.Success get() = loadResult!!.successResultOrNull()!!

    /** Each instance of the last load that failed, by id. */
    val failures: Map<String, InstanceError>
        get() = loadResult!!.instances.filterIsInstance<InstanceResult.Failure>().associate { it.information.id to it.error }

    /**
     * Kept without adding to events, so it never shows up in an asserted order.
     */
    override fun onPrebiddingFinished(result: PrebiddingResults) {
        prebidding = result
    }

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        events += "loaded"
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        this.loadError = loadError
        // A failed load may come with or without a result; a null here clears the previous load's
        // result.
        this.loadResult = loadResult
        events += "failedToLoad"
    }

    override fun onShowed() {
        events += "showed"
    }

    override fun onImpression(impressionData: ImpressionData) {
        impression = impressionData
        events += "impression"
    }

    /**
     * The load result passed here is not kept; only the name is recorded.
     */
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
        showErrors += showError
        events += "failedToShow"
    }

    /**
     * The placement-keyed listeners reuse the plain callbacks and then tag the name those
     * callbacks appended.
     */
    override fun onLoaded(placementId: String, loadResult: LoadResult) = of(placementId) { onLoaded(loadResult) }
    override fun onShowed(placementId: String) = of(placementId) { onShowed() }
    override fun onImpression(placementId: String, impressionData: ImpressionData) = of(placementId) { onImpression(impressionData) }
    override fun onClicked(placementId: String) = of(placementId) { onClicked() }
    override fun onEarnedReward(placementId: String) = of(placementId) { onEarnedReward() }
    override fun onDismissed(placementId: String) = of(placementId) { onDismissed() }
    override fun onFailedToShow(placementId: String, showError: ShowError) = of(placementId) { onFailedToShow(showError) }

    private fun of(placementId: String, record: () -> Unit) {
        record()
        // This relies on record() having just appended one name. For example, "loaded" becomes
        // "loaded 'chinchon-banner'".
        events[events.lastIndex] += " '$placementId'"
    }
}

/** Initialises the SDK for [appKey] and waits until every network of its configuration initialised; their results by name. */
fun MediationServerRule.initialize(activity: Activity, appKey: String): Map<String, NetworkInitResult> {
    var init: InitResult? = null
    var result: MediationResult? = null
    XMediatorSdk.initialize(activity, appKey, InitSettings(), { init = it }, { result = it })
    // The init must succeed before the network results are awaited, so a failed init fails here.
    assertTrue(await { init } is InitResult.Success)
    return await { result }.networks.associateBy { it.name }
}

/** Loads [ad] until it loads or fails. */
fun MediationServerRule.load(ad: Interstitial): AdEvents = AdEvents().also { events ->
    ad.setListener(events)
    ad.load()
    // The first event of any kind ends the wait, whether it is loaded or failedToLoad.
    await<List<String>> { events.events.takeIf { it.isNotEmpty() } }
}

fun MediationServerRule.load(ad: Rewarded): AdEvents = AdEvents().also { events ->
    ad.setListener(events)
    ad.load()
    await<List<String>> { events.events.takeIf { it.isNotEmpty() } }
}

/** Shows a loaded fullscreen ad until it is dismissed or fails to show. */
fun MediationServerRule.show(events: AdEvents, show: () -> Unit): AdEvents = events.also {
    show()
    // The returned list still holds the load's events ahead of the show's.
    await<List<String>> { events.events.takeIf { "dismissed" in it || "failedToShow" in it } }
}

/** Loads an interstitial of [placementId] and shows it. */
fun MediationServerRule.showInterstitial(activity: Activity, placementId: String): AdEvents {
    val interstitial = Interstitial.create(activity, placementId)
    return show(load(interstitial)) { interstitial.show(activity) }
}

/** Loads a rewarded ad of [placementId] and shows it. */
fun MediationServerRule.showRewarded(activity: Activity, placementId: String): AdEvents {
    val rewarded = Rewarded.create(activity, placementId)
    return show(load(rewarded)) { rewarded.show(activity) }
}

/**
 * Loads a banner of [placementId], puts it on the activity's window, waits for the [seen] event the network
 * reports, if any, and taps the network's view in it.
 */
fun MediationServerRule.showBanner(
    activity: Activity,
    placementId: String,
    seen: String?,
    size: Banner.Size = Banner.Size.Phone,
): Pair<View, AdEvents> {
    val events = AdEvents()
    val banner = Banner.create(activity, placementId, size).apply { listener = events }
    banner.load()
    // loadResult is set both by onLoaded and by a failed load that carries a result.
    await { events.loadResult }
    // The view is attached only after the load, so [seen] is awaited with the ad already on the
    // window.
    activity.setContentView(banner.view)
    if (seen != null) await { events.events.takeIf { seen in it } }
    var ad = banner.view
    // Follows first children down to the innermost view, which is the network's ad, for example
    // banner view, then container, then ad.
    while (ad is ViewGroup && ad.childCount > 0) {
        ad = ad.getChildAt(0)
    }
    ad.performClick()
    await { events.events.takeIf { "clicked" in it } }
    return ad to events
}

/**
 * Through the placements of one network: the interstitial loads (its events and instances go to
 * [checkWaterfall]) and plays through; the rewarded ad plays through with its reward; the banner counts the
 * network's impression on screen and takes a tap. The banner's events.
 */
fun MediationServerRule.loadAndShowEachAdType(
    activity: Activity,
    network: String,
    checkWaterfall: AdEvents.(List<InstanceResult>) -> Unit,
): AdEvents {
    // Placement names are the network plus the ad type, for example "x-interstitial", "x-rewarded"
    // and "x-banner" for network "x".
    val interstitial = Interstitial.create(activity, "$network-interstitial")
    val interstitialEvents = load(interstitial)
    // checkWaterfall also runs for a failed load that carries a result, and in that case it sees
    // failedToLoad.
    interstitialEvents.checkWaterfall(interstitialEvents.loadResult!!.instances)
    assertTrue(interstitial.isReady())
    // "loaded" heads this list because the show records into the same AdEvents as the load.
    assertEquals(
        listOf("loaded", "showed", "impression", "clicked", "dismissed"),
        show(interstitialEvents) { interstitial.show(activity) }.events,
    )
    assertFalse(interstitial.isReady())

    assertEquals(
        listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"),
        showRewarded(activity, "$network-rewarded").events,
    )

    // Waits for networkImpression, which is the network's own report of the banner being on
    // screen.
    return showBanner(activity, "$network-banner", "networkImpression").second
}
