/*
 * Turns the stored partners into a NetworksConsent on each initialisation status the debugging
 * suite repository emits: only Success leads to a sort, any other status gives NotAvailable. The
 * sort reads each partner's two vendor ids from its params and asks the consent manager about each
 * id it finds.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.internal.ConsentManager
import com.weldedor.android.xmediator.core.internal.Partner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Sorts the configured networks by their vendor's consent: a network's TCF and Google additional consent
 * vendor ids are the `tcf_vendor_id` and `ac_vendor_id` of its params, as its adapter reads them.
 */
internal class PartnersNetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkRepository: NetworkRepository,
    private val consentManager: ConsentManager,
) : NetworksConsentService {

    override fun getNetworksStatus(): Flow<NetworksConsent> =
        debuggingSuiteRepository.initializationStatus.map { status ->
            if (status == InitializationStatus.Success) sort(networkRepository.getPartners()) else NetworksConsent.NotAvailable
        }

    private fun sort(partners: List<Partner>): NetworksConsent {
        val unavailable = mutableListOf<NetworkConsent>()
        val tcfNotGranted = mutableListOf<NetworkConsent>()
        val acNotGranted = mutableListOf<NetworkConsent>()
        val tcfGranted = mutableListOf<NetworkConsent>()
        val acGranted = mutableListOf<NetworkConsent>()
        partners.forEach { partner ->
            val tcfVendorId = partner.vendorId(TCF_VENDOR_ID_KEY)
            val acVendorId = partner.vendorId(AC_VENDOR_ID_KEY)
            // A partner with neither id lands only here; one with both lands in one TCF list and
            // one AC list, e.g. ids 755 and 89 with only TCF consent go to tcfGranted and
            // acNotGranted.
            if (tcfVendorId == null && acVendorId == null) unavailable += NetworkConsent(partner.name, null)
            tcfVendorId?.let {
                val consent = NetworkConsent(partner.name, it)
                // The == true check files a null answer from the consent manager under not
                // granted.
                if (consentManager.hasTcConsent(it) == true) tcfGranted += consent else tcfNotGranted += consent
            }
            acVendorId?.let {
                val consent = NetworkConsent(partner.name, it)
                if (consentManager.hasAcConsent(it) == true) acGranted += consent else acNotGranted += consent
            }
        }
        return NetworksConsent.Success(unavailable, tcfNotGranted, acNotGranted, tcfGranted, acGranted)
    }

    /**
     * The param goes through toString, so 755 and "755" both give 755, while "755.0" or a missing
     * key give null.
     */
    private fun Partner.vendorId(key: String): Int? = params[key]?.toString()?.toIntOrNull()

    private companion object {
        const val TCF_VENDOR_ID_KEY = "tcf_vendor_id"
        const val AC_VENDOR_ID_KEY = "ac_vendor_id"
    }
}
