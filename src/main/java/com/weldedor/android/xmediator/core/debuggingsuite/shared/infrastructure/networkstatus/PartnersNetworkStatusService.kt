/*
 * Reads the stored partners and hands them to the mapper service, which decides each network's
 * status; nothing is kept here, so each call reflects the partners saved at that moment.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

/**
 * The status of each network of the app's configuration.
 */
internal class PartnersNetworkStatusService(
    private val networkRepository: NetworkRepository,
    private val networkStatusMapperService: NetworkStatusMapperService,
) : NetworkStatusService {
    override suspend fun getNetworksStatus(): List<NetworkStatus> =
        networkStatusMapperService.toNetworksStatus(networkRepository.getPartners())
}
