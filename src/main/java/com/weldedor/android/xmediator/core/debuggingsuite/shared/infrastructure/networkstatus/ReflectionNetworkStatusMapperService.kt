/*
 * Maps each partner to a NetworkStatus, giving one result per partner in the same order. The
 * version map is fetched on the background dispatcher. A partner whose adapter class name is a key
 * in that map takes that version. Any other partner falls back to reading VERSION_NAME from a
 * BuildConfig class by reflection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.AdapterVersionsProvider
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.Partner

import kotlinx.coroutines.withContext

internal class ReflectionNetworkStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers : DispatcherProvider,
) : NetworkStatusMapperService {

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> = withContext(coroutineDispatchers.background()) {
        val versions = adapterVersionsProvider.adapterVersions()
        toNetworkStatus(partners, versions)
    }

    private fun toNetworkStatus(
        partners: List<Partner>,
        map: Map<String, String>,
    ): List<NetworkStatus> = partners.map {
        map[it.adapterClassName]
            ?.let { version ->
                val sdkVersion = version.substringBeforeLast(".")
                NetworkStatus.Successful(
                    it.name,
                    it.slug,
                    sdkVersion,
                    version
                )
            }
            ?: runCatching {
                // BuildConfig lives in the package of the adapter class
                val className = it.adapterClassName.substringBeforeLast(".") + ".BuildConfig"
                // For "com.example.FooAdapter" this loads "com.example.BuildConfig". runCatching
                // catches any throwable, so a missing class or field, or a non-String value,
                // becomes MissingAdapter through recover.
                Class
                    .forName(className)
                    .getField("VERSION_NAME")
                    .get(null) as String
            }.map { version ->
                val sdkVersion = version.substringBeforeLast(".")
                NetworkStatus.Successful(
                    it.name,
                    it.slug,
                    sdkVersion,
                    version
                )
            }.recover { _ ->
                NetworkStatus.MissingAdapter(
                    it.name,
                    it.slug
                )
            }.getOrThrow()
    }
}
