/*
 * Extensions that branch on the Error or Success case of Either: the transforms rebuild the
 * wrapper so its type parameters can change, while onError and doOnSuccess only run side effects
 * and return the receiver itself.
 */
@file:JvmName("EitherKt")

package com.drabenex.xmediator.core.domain.core

public fun <L, R> Either<L, R>.isSuccess(): Boolean {
    return when (this) {
        is Either.Error -> false
        is Either.Success -> true
    }
}

/**
 * Gives null for Error, so a Success holding null looks the same as an error.
 */
public val <L, R> Either<L, R>.value: R?
    get() {
        return when (this) {
            is Either.Error -> null
            is Either.Success -> value
        }
    }

// The mapper is invoked in both cases; an error is passed to it as null.
public inline fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B): B {
    val value = when (this) {
        is Either.Error -> null
        is Either.Success -> this.value
    }
    return f(value)
}

public inline fun <T> T.success(): Either.Success<Nothing, T> {
    return Either.Success(this)
}

public inline fun <E> E.error(): Either.Error<E, Nothing> {
    return Either.Error(this)
}

public inline fun <L, R> Either<L, R>.onError(f: (L) -> Unit): Either<L, R> {
    if (this is Either.Error) f(error)
    return this
}

public inline fun <L, R> Either<L, R>.doOnSuccess(f: (R) -> Unit): Either<L, R> {
    if (this is Either.Success) f(value)
    return this
}

public inline fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> {
    // An Error is rewrapped so its success type becomes B; f runs only on Success.
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> f(value).success()
    }
}

/**
 * Whatever f returns is the result, so f can turn a success into an error.
 */
public inline fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> f(value)
    }
}

/**
 * f may recover: Error(e) can become Success(x) or an Error of a new type T.
 */
public inline fun <L, R, T> Either<L, R>.mapOnError(f: (L) -> Either<T, R>): Either<T, R> {
    return when (this) {
        is Either.Error -> f(error)
        is Either.Success -> value.success()
    }
}

/**
 * f runs only on Error; Error(a) with f giving Error(b) yields Error(b), and with f giving Success
 * it stays Error(a).
 */
public inline fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> {
    return when (this) {
        is Either.Error -> {
            val errorValue = when (val result = f()) {
                is Either.Error -> result.error
                is Either.Success -> error
            }
            errorValue.error()
        }
        is Either.Success -> value.success()
    }
}

/**
 * A failing f replaces the success with f's error; otherwise the original value is kept.
 */
public inline fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> {
    return when (this) {
        is Either.Error -> error.error()
        is Either.Success -> when (val result = f(value)) {
            is Either.Error -> result.error.error()
            is Either.Success -> value.success()
        }
    }
}

public inline fun <L, R, T> Either<L, R>.fold(error: (L) -> T, success: (R) -> T): T {
    return when (this) {
        is Either.Error -> error(this.error)
        is Either.Success -> success(value)
    }
}
