/*
 * Lists the reasons an ad could not be shown: four fixed singleton states, plus ShowFailed, which
 * carries optional adapter details. The base toString returns message, so the singletons print
 * their text directly. ShowFailed overrides toString with a structured form and builds its message
 * from whichever details are present.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    abstract val message: String

    override fun toString(): String = message

    object NoLongerAvailable : ShowError() {
        override val message: String = "No longer available."
    }

    object NotRequested : ShowError() {
        override val message: String = "Not requested."
    }

    object Loading : ShowError() {
        override val message: String = "Is loading."
    }

    object AlreadyUsed : ShowError() {
        override val message: String = "Already used."
    }

    /**
     * Represents an error that occurred when trying to show an ad.
     *
     * @property adapterCode Adapter error code.
     *
     * @property errorName Name of the adapter error.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : ShowError() {
        override fun toString(): String =
            buildString {
                append("ShowFailed(adapterCode=")
                append(adapterCode)
                append(", errorName=")
                append(errorName)
                append(')')
            }

        /**
         * Computed again on every access. With adapterCode 3 and no errorName it reads "Show
         * failed. Adapter code 3.", and with both null it reads just "Show failed.".
         */
        override val message: String
            get() =
                buildString {
                    append("Show failed.")
                    adapterCode?.let { code ->
                        append(" Adapter code $code.")
                    }
                    errorName?.let { name ->
                        append(" Adapter error name $name.")
                    }
                }
    }
}
