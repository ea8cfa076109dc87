/*
 * Builds a stream of consent snapshots for the debugging suite once initialization has started.
 * Each qualifying status emission triggers a fresh read of the consent repository and resolver, so
 * every snapshot reflects the state at that moment.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.InitializationStatus
import com.weldedor.android.xmediator.core.internal.ConsentRepository
import com.weldedor.android.xmediator.core.internal.ConsentResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty

internal class GetConsent(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val consentRepository: ConsentRepository,
    private val consentResolver: ConsentResolver
) {

    fun execute(): Flow<Consent> {
        // Statuses equal to NotInitialized are dropped, so no snapshot is built before
        // initialization.
        return debuggingSuiteRepository
            .initializationStatus
            .filter { it != InitializationStatus.NotInitialized }
            .map {
                val consentInformation = consentRepository.getConsentInformation()
                // -1 means the resolver has no value for it
                val applies = consentResolver.getApplies().let { if (it != -1) it else null }
                Consent(
                    applies,
                    consentResolver.getTcString(),
                    consentResolver.getAcString(),
                    consentResolver.getUsPrivacyString(),
                    consentInformation
                )
            }
            .onEmpty {
                // Runs only if the upstream completes without emitting, e.g. every status was
                // NotInitialized, so collectors still receive one value.
                emit(Consent.notAvailable())
            }
    }
}
