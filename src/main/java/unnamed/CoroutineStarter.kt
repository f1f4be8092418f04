/*
 * Starts a coroutine by intercepting its continuation and resuming it with Unit through
 * DispatchedContinuations.resumeCancellable. If starting throws, a DispatchException is unwrapped
 * to its cause, the completion is resumed with that failure, and the same exception is rethrown to
 * the caller.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.DispatchException

fun startCancellable(continuation: Continuation<Unit>, completion: BaseCoroutine<*>) {
    try {
        val interceptedContinuation = continuation.intercepted()
        DispatchedContinuations.resumeCancellable(Result.success(Unit), interceptedContinuation)
    } catch (throwable: Throwable) {
        var exception = throwable
        if (exception is DispatchException) {
            exception = exception.cause
        }
        completion.resumeWith(Result.failure(exception))
        throw exception
    }
}

fun <R : BaseCoroutine<*>, T> startCoroutineScope(
    block: suspend R.() -> T,
    receiver: R,
    completion: BaseCoroutine<T>
) {
    try {
        // The block is bound to receiver as its this and to completion before it is intercepted.
        val context = block.createCoroutineUnintercepted(receiver, completion).intercepted()
        DispatchedContinuations.resumeCancellable(Result.success(Unit), context)
    } catch (throwable: Throwable) {
        var exception = throwable
        if (exception is DispatchException) {
            exception = exception.cause
        }
        completion.resumeWith(Result.failure(exception))
        throw exception
    }
}
