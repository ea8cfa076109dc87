package com.drabenex.xmediator.core.api.entities

sealed class CMPDebugGeography(val value: Int) {
    /**
     * Geography appears as in EEA.
     */
    object EEA : CMPDebugGeography(1)

    /**
     * Geography appears as not in EEA.
     */
    object NotEEA : CMPDebugGeography(2)

    /**
     * Disabled, geography is not overridden.
     */
    object Disabled : CMPDebugGeography(0)

    companion object {
        fun from(value: Int): CMPDebugGeography {
            return when (value) {
                1 -> EEA
                2 -> NotEEA
                else -> Disabled
            }
        }
    }
}
