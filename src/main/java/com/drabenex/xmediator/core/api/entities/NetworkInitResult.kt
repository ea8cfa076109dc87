/*
 * Records, for each named network, whether initialization succeeded or failed with an
 * InstanceError. The companion factory turns an Either from adapter loading into the matching
 * subclass and converts the adapter error, so a Failure exposes only the InstanceError form.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.internal.toInstanceError

sealed class NetworkInitResult(
    val name: String
) {
    class Success(name: String) : NetworkInitResult(name)
    class Failure(name: String, val error: InstanceError) : NetworkInitResult(name)

    companion object {
        /**
         * Either.Success yields Success and drops its Unit payload, while Either.Error yields
         * Failure with the converted error under the same name.
         */
        fun create(
            name: String,
            result: Either<AdapterLoadError, Unit>
        ) =
            when (result) {
                is Either.Success -> Success(name)
                is Either.Error -> Failure(
                    name = name,
                    error = result.error.toInstanceError()
                )
            }
    }
}
