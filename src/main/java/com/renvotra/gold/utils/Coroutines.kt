/*
 * Suspends until block resumes the continuation and throws TimeoutCancellationException if that
 * takes longer than timeout milliseconds.
 */
package com.renvotra.gold.utils

import kotlin.coroutines.Continuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

suspend inline fun <T> suspendCoroutineWithTimeout(timeout: Long, noinline block: (Continuation<T>) -> Unit) =
    withTimeout(timeout) {
        suspendCancellableCoroutine(block)
    }
