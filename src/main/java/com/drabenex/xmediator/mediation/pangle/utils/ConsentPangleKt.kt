/*
 * Applies the same consent mappings as ConsentPangle, but onto a PAGConfig.Builder instead of the
 * global PAGConfig. It reuses ConsentPangle's converters, so both paths send identical integers.
 */
@file:JvmName("ConsentPangleKt")

package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle.toPangleCCPA
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle.toPangleChildDirected
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle.toPangleGDPR

/**
 * Set PangleHasUserConsent from xMediator
 */
internal fun PAGConfig.Builder.setHasUserConsentInternal(hasUserConsent: Boolean?) {
    // A null consent leaves the builder's GDPR value unset.
    if (hasUserConsent == null) return
    val pangleHasUserConsent = hasUserConsent.toPangleGDPR()
    setGDPRConsent(pangleHasUserConsent)
}

/**
 * Set PangleDoNotSell from xMediator
 */
internal fun PAGConfig.Builder.setDoNotSellInternal(doNotSell: Boolean?) {
    // A null value leaves do-not-sell unset on the builder.
    if (doNotSell == null) return
    val pangleDoNotSell = doNotSell.toPangleCCPA()
    setDoNotSell(pangleDoNotSell)
}

/**
 * Set pangleIsChildDirected from xMediator
 */
internal fun PAGConfig.Builder.setChildDirectedInternal(isChildDirected: Boolean?) {
    // Null is not skipped here; toPangleChildDirected turns it into -1.
    val pangleIsChildDirected = isChildDirected.toPangleChildDirected()
    setChildDirected(pangleIsChildDirected)
}
