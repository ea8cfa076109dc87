/*
 * Receives a shown ad's events; clicks and impressions default to doing nothing, the other three
 * must be implemented.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

interface ShowListener {
    fun onShowed()

    fun onDismissed()

    fun onFailedToShow(showError: ShowError)

    fun onClicked() = Unit

    fun onImpression(impressionData: ImpressionData) = Unit
}
