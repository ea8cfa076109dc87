/*
 * Adds Chartboost-mediation adapter statuses to the debugging suite's network list when a toggle
 * allows it and the sources include Helium. provideFor checks the toggle and containsHelium before
 * building a fixed list of entries. Each entry is probed by reflection: whether the adapter class
 * loads decides found or missing, and the version comes from a static field on that package's
 * BuildConfig.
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
 * Detects the existence of the Helium mediation network and loads representative Chartboost adapter
 * classes to verify that they can be found.
 */
internal class HeliumAdaptersNetworkStatusProvider(
    private val coroutineDispatchers: DispatcherProvider
) : NetworkStatusProvider {

    override suspend fun provideFor(sources: List<Partner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.background()) {
            when {
                // The toggle is checked first, so with it off the sources are never scanned.
                XMediatorToggles.debuggingSuiteHeliumAdapters.not() -> emptyList()
                containsHelium(sources).not() -> emptyList()
                else -> findChartboostAdapters()
            }
        }

    /**
     * A partner matches on a substring of its adapter class name or on an exact slug; one match
     * anywhere in the list is enough.
     */
    private fun containsHelium(sources: List<Partner>): Boolean = sources.any {
        it.adapterClassName.contains("XMediatorHeliumMediationNetwork")
                || it.slug == "chartboost_mediation"
    }

    /**
     * Returns the status of each known Chartboost adapter.
     *
     * Detection requires that obfuscation does not rename class names.
     */
    private fun findChartboostAdapters(): List<NetworkStatus> =
        if (XMediatorToggles.isDebuggingSuiteHeliumMetaAdapterEnabled) {
            // With this toggle on, a third entry for the Meta Audience Network adapter follows the
            // same two entries built by the other branch.
            listOf(
                createAdapterStatus(
                    "ChartboostViaHelium",
                    "com.chartboost.mediation.chartboostadapter",
                    "ChartboostAdapter",
                    "CHARTBOOST_MEDIATION_CHARTBOOST_ADAPTER_VERSION"
                ),
                createAdapterStatus(
                    "GoogleBiddingViaHelium",
                    "com.chartboost.mediation.googlebiddingadapter",
                    "GoogleBiddingAdapter",
                    "CHARTBOOST_MEDIATION_GOOGLE_BIDDING_ADAPTER_VERSION"
                ),
                createAdapterStatus(
                    "MetaAudienceViaHelium",
                    "com.chartboost.mediation.metaaudiencenetworkadapter",
                    "MetaAudienceNetworkAdapter",
                    "CHARTBOOST_MEDIATION_META_AUDIENCE_NETWORK_ADAPTER_VERSION"
                )
            )
        } else {
            listOf(
                createAdapterStatus(
                    "ChartboostViaHelium",
                    "com.chartboost.mediation.chartboostadapter",
                    "ChartboostAdapter",
                    "CHARTBOOST_MEDIATION_CHARTBOOST_ADAPTER_VERSION"
                ),
                createAdapterStatus(
                    "GoogleBiddingViaHelium",
                    "com.chartboost.mediation.googlebiddingadapter",
                    "GoogleBiddingAdapter",
                    "CHARTBOOST_MEDIATION_GOOGLE_BIDDING_ADAPTER_VERSION"
                )
            )
        }


    private fun createAdapterStatus(
        name: String,
        packagePath: String,
        adapterClassName: String,
        buildConfigName: String
    ): NetworkStatus = try {
        // Only checks that the class can be loaded; the returned Class object is discarded.
        Class.forName("$packagePath.$adapterClassName")
        val version = getBuildConfigField(name, packagePath, buildConfigName)
        // The display name fills both name arguments and the one version string fills both version
        // arguments.
        NetworkStatus.Successful(name, name, version, version)
    } catch (e: ClassNotFoundException) {
        // ClassNotFoundException is itself an Exception, so this catch must stay ahead of the
        // general one to yield the plain MissingAdapter without a message.
        XMediatorLogger.debug(Category.debuggingSuite) { "$name adapter not found. Message: ${e.message}" }
        NetworkStatus.MissingAdapter(name, name)
    } catch (exception: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) { "$name adapter retrieval error. Message: ${exception.message}" }
        // Any other exception still reports the adapter as missing, but adds an explanatory
        // message.
        NetworkStatus.MissingAdapter(name, name, "Failed to retrieve adapter info.")
    }

    /**
     * Reads the adapter version from a string field of the adapter's BuildConfig class.
     */
    private fun getBuildConfigField(
        name: String,
        path: String,
        fieldName: String,
    ): String {
        return try {
            // Failures here are caught locally, so a loadable adapter class still yields
            // Successful, with version "Unknown" when BuildConfig or the field cannot be read.
            val buildConfigClass = Class.forName("$path.BuildConfig")
            // getField finds only public fields, and get(null) works only for a static one; a
            // non-String value fails the cast and also falls back to "Unknown".
            val field = buildConfigClass.getField(fieldName)
            field.get(null) as String
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Failed to retrieve $name SDK version. Message: ${e.message}" }
            "Unknown"
        }
    }
}
