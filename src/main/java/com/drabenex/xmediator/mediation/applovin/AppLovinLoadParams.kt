/*
 * Holds the AppLovin zone id that an ad load is made for.
 */
package com.drabenex.xmediator.mediation.applovin

internal data class AppLovinLoadParams(val zoneId: String)
