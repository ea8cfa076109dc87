// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.domain

/** Keywords sent with a load request for targeting. */
class Keywords {
    private val values = mutableMapOf<String, String>()

    fun set(keyword: String, value: String): Boolean = (keyword.isNotBlank() && value.isNotBlank()).also {
        if (it) values[keyword] = value
    }

    fun get(): Map<String, String> = values.toMap()
}
