/*
 * A lock-like semaphore whose state lives in owner. Null means free, the idle marker means
 * acquired, and a stored continuation means a parked waiter. tryAcquire succeeds only from null,
 * release resets owner to null and resumes nothing, and lock parks by swapping its continuation in
 * for the idle marker.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class SuspendLock : AbstractSemaphore<Waiter<*>>() {
    val owner = AtomicReference<Any?>(null)

    override fun tryAcquire(request: Request): Boolean {
        return owner.compareAndSet(null, SuspendLockState.IDLE)
    }

    override fun releaseAndResume(request: Request): Array<Continuation<Unit>> {
        owner.set(null)
        // An empty array is returned, so releasing wakes no parked waiter.
        return FlagValueSource.EMPTY_CONTINUATIONS
    }

    suspend fun lock() {
        suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
            val continuation = CancellableContinuation2(1, uCont.intercepted())
            continuation.initCancellability()
            // Park the continuation unless the idle marker was already replaced; then resume at once.
            while (true) {
                if (owner.compareAndSet(SuspendLockState.IDLE, continuation)) {
                    break
                }

                // If owner no longer holds the idle marker, the caller resumes immediately instead
                // of parking; if it still does, the loop retries the swap.
                if (owner.get() !== SuspendLockState.IDLE) {
                    continuation.resumeWith(Result.success(Unit))
                    break
                }
            }
            continuation.awaitResult()
        }
    }
}
