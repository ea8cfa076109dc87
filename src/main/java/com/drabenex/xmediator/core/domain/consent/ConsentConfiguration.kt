/*
 * Groups three nullable consent flags with an economic area, and builds an instance from a
 * CmpEnrichedConsent.
 */
package com.drabenex.xmediator.core.domain.consent

import com.weldedor.android.xmediator.core.internal.CmpEnrichedConsent
import com.weldedor.android.xmediator.core.internal.toConsentConfiguration

public class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea,
    val isChildDirected: Boolean? = null
) {

    public companion object {
        /**
         * Delegates the whole conversion to the toConsentConfiguration extension.
         */
        public fun create(cmpEnrichedConsent: CmpEnrichedConsent): ConsentConfiguration {
            return cmpEnrichedConsent.toConsentConfiguration()
        }
    }
}
