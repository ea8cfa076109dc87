/*
 * Forwards ad lifecycle events (load result, show, impression, click, dismiss, reward) from
 * adapters to their optional listeners, and logs a warning through GoogleLogger naming the event
 * when the listener is null. It also builds one-line log messages from Google load errors, show
 * errors and ResponseInfo. Each notify helper reads its listener property once through a safe
 * call, so a missing listener never throws.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

internal fun Loadable.notifyOnLoadedOrLog(
    responseInfo: ResponseInfo?,
    logger: GoogleLogger,
    reportedEcpm: Float? = null
) {
    // subNetwork is null when responseInfo is null, and extraInfo is empty unless an eCPM is
    // given; for example, reportedEcpm 1.5f yields mapOf("reported_ecpm" to 1.5f).
    loadListener?.onLoaded(
        AdapterLoadInfo(
            subNetwork = responseInfo?.subNetworkName(),
            extraInfo = reportedEcpm?.let { mapOf("reported_ecpm" to it) }.orEmpty()
        )
    ) ?: logger.logListenerNotPresent("onLoaded")
}

internal fun Loadable.notifyOnFailedToLoadOrLog(adapterLoadError: AdapterLoadError, logger: GoogleLogger) {
    loadListener?.onFailedToLoad(adapterLoadError) ?: logger.logListenerNotPresent("onFailedToLoad")
}

/**
 * Shared fallback for every notify helper below, so all missing-listener warnings have the same
 * text apart from the event name.
 */
internal fun GoogleLogger.logListenerNotPresent(listenerName: String) {
    warning {
        "Could not notify $listenerName. Listener not present."
    }
}

internal fun Showable.notifyOnFailedToShowOrLog(showError: AdapterShowError, logger: GoogleLogger) {
    showListener?.onFailedToShow(showError) ?: logger.logListenerNotPresent("onFailedToShow")
}

internal fun Showable.notifyOnDismissedOrLog(logger: GoogleLogger) {
    showListener?.onDismissed() ?: logger.logListenerNotPresent("onDismissed")
}

internal fun Showable.notifyOnClickedOrLog(logger: GoogleLogger) {
    showListener?.onClicked() ?: logger.logListenerNotPresent("onClicked")
}

internal fun Showable.notifyOnNetworkImpressionOrLog(logger: GoogleLogger) {
    showListener?.onNetworkImpression() ?: logger.logListenerNotPresent("onNetworkImpression")
}

internal fun Showable.notifyOnShowedOrLog(logger: GoogleLogger) {
    showListener?.onShowed() ?: logger.logListenerNotPresent("onShowed")
}

/**
 * Same forwarding as the Showable overloads, but resolved for Embeddable receivers through their
 * own showListener.
 */
internal fun Embeddable.notifyOnDismissedOrLog(logger: GoogleLogger) {
    showListener?.onDismissed() ?: logger.logListenerNotPresent("onDismissed")
}

internal fun Embeddable.notifyOnClickedOrLog(logger: GoogleLogger) {
    showListener?.onClicked() ?: logger.logListenerNotPresent("onClicked")
}

internal fun Embeddable.notifyOnNetworkImpressionOrLog(logger: GoogleLogger) {
    showListener?.onNetworkImpression() ?: logger.logListenerNotPresent("onNetworkImpression")
}

internal fun Embeddable.notifyOnShowedOrLog(logger: GoogleLogger) {
    showListener?.onShowed() ?: logger.logListenerNotPresent("onShowed")
}

/**
 * Uses rewardListener rather than showListener, so a reward is reported only when a listener for
 * rewards is set.
 */
internal fun RewardedAdapter.notifyOnEarnRewardOrLog(logger: GoogleLogger) {
    rewardListener?.onEarnReward() ?: logger.logListenerNotPresent("onEarnReward")
}

/**
 * Null cause or responseInfo is printed as "null" by the string templates, so the field layout
 * stays fixed; the targeting suffix is added only when customTargeting is non-null, e.g.
 * "onAdFailedToLoad: 3 No fill - cause null - domain ... - responseInfo ...".
 */
internal fun buildAdFailedToLoadMessage(adError: LoadAdError, googleLoadParams: GoogleLoadParams): String =
    buildString {
        append("onAdFailedToLoad: ")
        append("${adError.code} ")
        append("${adError.message} ")
        append("- cause ${adError.cause?.message} ")
        append("- domain ${adError.domain} ")
        append("- responseInfo ${adError.responseInfo?.toSingleLineString()}")
        googleLoadParams.customTargeting?.let {
            append(" - targeting $it")
        }
    }

/**
 * Same layout as the load-failure message, but without responseInfo or targeting and with no
 * trailing space.
 */
internal fun buildOnAdFailedToShowFullScreenContentMessage(adError: AdError): String =
    buildString {
        append("onAdFailedToShowFullScreenContent: ")
        append("${adError.code} ")
        append("${adError.message} ")
        append("- cause ${adError.cause?.message} ")
        append("- domain ${adError.domain}")
    }

/**
 * A null responseInfo produces "onAdLoaded: responseInfo null".
 */
internal fun buildOnAdLoadedMessage(responseInfo: ResponseInfo?): String =
    buildString {
        append("onAdLoaded: ")
        append("responseInfo ${responseInfo?.toSingleLineString()}")
    }

/**
 * Splits toString() on newlines, trims indentation from each piece and joins them with no
 * separator, so "{\n  x\n}" becomes "{x}" and fits on one log line.
 */
internal fun ResponseInfo.toSingleLineString(): String = this.toString().splitToSequence('\n')
    .map { it.trimIndent() }
    .joinToString("")
