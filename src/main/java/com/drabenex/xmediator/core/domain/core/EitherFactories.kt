/*
 * Builds either side of an Either, leaving the unused type as Nothing so it fits any Either.
 */
package com.drabenex.xmediator.core.domain.core

public fun <T> success(value: T): Either.Success<Nothing, T> {
    return Either.Success(value)
}

public fun <E> error(value: E): Either.Error<E, Nothing> {
    return Either.Error(value)
}
