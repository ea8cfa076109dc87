/*
 * Wraps another NetworkStatusMapperService and remembers the last source list together with its
 * result. It recomputes only when the sources differ as a multiset. A miss runs on the background
 * dispatcher, appends every NetworkStatusProvider's statuses to the delegate's, and replaces both
 * cache fields.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.Partner
import kotlinx.coroutines.withContext

/**
 * Decorator that provides a 1-entry cached response for subsequent identical requests to
 * [toNetworksStatus]
 */
internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: DispatcherProvider

) : NetworkStatusMapperService {
    private var cachedSources: List<Partner> = listOf()
    private var cachedStatuses: List<NetworkStatus> = listOf()

    override suspend fun toNetworksStatus(sources: List<Partner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.background()) {
            // Both caches start empty, so a first call with an empty list is a hit and returns an
            // empty list without consulting the delegate.
            if (!areSaved(sources)) {
                val additionalNetworkStatuses = networkStatusProviders.map { it.provideFor(sources) }.flatten()
                cachedStatuses = networkStatusMapperService.toNetworksStatus(sources) + additionalNetworkStatuses
                cachedSources = sources

                cachedStatuses
            } else cachedStatuses
        }
    }

    /**
     * Ignores order but counts duplicates: each cached entry must remove one equal element from a
     * copy of sources. For example, cached [A, B, B] against [A, A, B] removes A and then B, and
     * fails on the second B.
     */
    private fun areSaved(sources: List<Partner>): Boolean =
        cachedSources.size == sources.size && sources.toMutableList().let {
            cachedSources.forEach { source ->
                if (!it.remove(source)) return false
            }
            true
        }
}
