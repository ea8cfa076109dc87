/*
 * Single process-wide holder that creates one ConsentManager and one UserPropertiesManager and
 * hands the same instances to the NetworkRegistry and Initializer. Initialization counts as done
 * once the initializer has a session; each create call builds a fresh AdFactory from that session,
 * the activity and the user properties manager, so ads can only be created after initialization.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded

/**
 * The SDK's core: initialisation, consent, user properties and the ads it creates.
 */
internal object XMediatorCore {
    private val consentManager = ConsentManager()
    private val userPropertiesManager = UserPropertiesManager()
    internal val networks = NetworkRegistry(consentManager)
    private val initializer = Initializer(consentManager, userPropertiesManager, networks)

    fun initializer(): Initializer = initializer

    fun consentManager(): ConsentManager = consentManager

    fun userPropertiesManager(): UserPropertiesManager = userPropertiesManager

    fun isInitialized(): Boolean = initializer.session != null

    fun createInterstitial(activity: Activity, placementId: String, test: Boolean, verbose: Boolean): Interstitial =
        Interstitial(AdFactory(session(), activity, userPropertiesManager).fullscreenAd(placementId, rewarded = false))

    fun createRewarded(activity: Activity, placementId: String, test: Boolean, verbose: Boolean): Rewarded =
        Rewarded(AdFactory(session(), activity, userPropertiesManager).fullscreenAd(placementId, rewarded = true))

    fun createBanner(activity: Activity, placementId: String, size: Banner.Size, test: Boolean, verbose: Boolean): Banner =
        AdFactory(session(), activity, userPropertiesManager).banner(placementId, size)

    /**
     * Throws IllegalStateException with this message when the initializer has no session yet;
     * every create method calls this first.
     */
    private fun session(): Session = checkNotNull(initializer.session) { "XMediator has not been initialized yet" }
}
