/*
 * Models a result as either an error of type L or a success of type R.
 */
package com.drabenex.xmediator.core.domain.core

public sealed class Either<out L, out R> {
    public data class Error<L, R>(public val error: L) : Either<L, R>()
    public data class Success<L, R>(public val value: R) : Either<L, R>()
}
