/*
 * Models the outcome of initialization: either a success holding a session id, or one of two
 * singleton errors with fixed codes and messages.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data class Success(val sessionId: String) : InitResult() {
        override fun toString(): String {
            return "Success(sessionId=$sessionId)"
        }
    }

    /**
     * Sealed, so a when over the error cases can be exhaustive; each error is an object, so one
     * shared instance exists per case.
     */
    sealed class Error : InitResult() {
        abstract val errorCode: Int
        abstract val message: String

        /**
         * Initialization request failed error.
         */
        object RequestFailed : Error() {
            override val errorCode = 1
            override val message: String = "Initialization request failed."
        }

        /**
         * Re-init failed error.
         */
        object ReInit : Error() {
            override val errorCode = 2
            override val message: String = "SDK already initialized."
        }
    }
}
