package com.drabenex.xmediator.core.api.entities

/**
 * @param userProperties User properties
 * @param consentInformation Consent information
 * @param placementIds Placement ids to be requested within the SDK life cycle.
 * @param clientVersion A string which identifies the current client version running the SDK
 * @param test Indicates whether the integration is for testing or for production. By default the value is `false`
 * @param verbose Indicates whether to enable verbose logs or not. By default the value is `false`
 */
class InitSettings(
    val userProperties: UserProperties? = null,
    val consentInformation: ConsentInformation? = null,
    val placementIds: Set<String>? = null,
    val clientVersion: String? = null,
    val test: Boolean = false,
    val verbose: Boolean = false,
) {
    class Builder {
        private var userProperties: UserProperties? = null
        private var consentInformation: ConsentInformation? = null
        private var placementIds: Set<String>? = null
        private var clientVersion: String? = null
        private var test: Boolean? = null
        private var verbose: Boolean? = null

        fun setUserProperties(userProperties: UserProperties): Builder {
            this.userProperties = userProperties
            return this
        }

        fun setConsentInformation(consentInformation: ConsentInformation): Builder {
            this.consentInformation = consentInformation
            return this
        }

        fun setPlacementIds(placementIds: Set<String>): Builder {
            this.placementIds = placementIds
            return this
        }

        fun setClientVersion(clientVersion: String): Builder {
            this.clientVersion = clientVersion
            return this
        }

        fun setTest(test: Boolean): Builder {
            this.test = test
            return this
        }

        fun setVerbose(verbose: Boolean): Builder {
            this.verbose = verbose
            return this
        }

        fun build(): InitSettings {
            return InitSettings(
                userProperties = userProperties,
                consentInformation = consentInformation,
                placementIds = placementIds,
                clientVersion = clientVersion,
                test = test ?: false,
                verbose = verbose ?: false,
            )
        }
    }
}
