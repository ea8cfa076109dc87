/*
 * Wraps the list of network initialization results and prints it as MediationResult(networks=...).
 */
package com.drabenex.xmediator.core.api.entities

data class MediationResult(
    val networks: List<NetworkInitResult>
) {
    override fun toString(): String =
        buildString {
            append("MediationResult(networks=")
            append(networks)
            append(')')
        }
}
