/*
 * Reports whether the AdMob mediation adapter for Meta's Audience Network is linked into the app.
 * provideFor switches to the background dispatcher and, only when the injected toggle returns
 * true, probes classes through reflection to build a single status; otherwise it returns an empty
 * list. The partners argument is not read. Versions come from static BuildConfig fields, and each
 * lookup falls back to "Unknown", so a found adapter still yields Successful when its versions
 * can't be read.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.Partner

import kotlinx.coroutines.withContext

/**
 * Provides the current state of Meta's Audience Network via AdMob adapter. It's used to check if the
 * partner was added to the app dependencies.
 *
 * The adapter's presence is detected via reflection on the FacebookMediationAdapter class,
 * which is dynamically loaded only if the appropriate dependency is included.
 */
internal class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: DispatcherProvider,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = { XMediatorToggles.isMetaViaAdMobDebugEnabled },
) : NetworkStatusProvider {

    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> = withContext(coroutineDispatchers.background()) {
        // The toggle is called on every request, so a changed value takes effect on the next call.
        if (!isMetaViaAdMobDebugEnabled()) return@withContext emptyList()
        listOf(
            addMetaViaAdMobAdapter()
        )
    }

    private fun addMetaViaAdMobAdapter(): NetworkStatus =
        try {
            // Loading the adapter class is the presence test; its return value is unused, and
            // ClassNotFoundException is the expected absence case.
            Class.forName("com.google.ads.mediation.facebook.FacebookMediationAdapter")
            NetworkStatus.Successful(
                name = "MetaViaAdMob",
                slug = "MetaViaAdMob",
                sdkVersion = getMetaSDKVersion(),
                adapterVersion = getGoogleAdapterForMetaVersion()
            )
        } catch (e: ClassNotFoundException) {
            XMediatorLogger.debug(Category.debuggingSuite) {
                "MetaViaAdMob adapter not found. Message: ${e.message}"
            }
            // A plain absence is logged only at debug level and carries no error message, unlike
            // the unexpected-failure branch below.
            NetworkStatus.MissingAdapter(name = "MetaViaAdMob", slug = "MetaViaAdMob")
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                "MetaViaAdMob adapter retrieval error. Message: ${e.message}"
            }
            NetworkStatus.MissingAdapter(
                name = "MetaViaAdMob",
                slug = "MetaViaAdMob",
                errorMessage = "Failed to retrieve adapter info."
            )
        }

    // Reads the static ADAPTER_VERSION field; a missing class or field, or a null or non-String
    // value, lands in the catch and yields "Unknown".
    private fun getGoogleAdapterForMetaVersion(): String = try {
        Class.forName("com.google.ads.mediation.facebook.BuildConfig").getField("ADAPTER_VERSION").get(null) as String
    } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Failed to retrieve MetaViaAdMob adapter version. Message: ${e.message}"
        }
        "Unknown"
    }

    // Same pattern, but reads VERSION_NAME from the Meta SDK's own BuildConfig package.
    private fun getMetaSDKVersion(): String = try {
        Class.forName("com.facebook.ads.BuildConfig").getField("VERSION_NAME").get(null) as String
    } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Failed to retrieve MetaViaAdMob SDK version. Message: ${e.message}"
        }
        "Unknown"
    }
}
