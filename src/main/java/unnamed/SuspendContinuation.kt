/*
 * Continuation that resumes SuspendingTask.execute. Each invokeSuspend stores the unwrapped
 * result, sets the top bit of suspendFlags while keeping the lower bits, and calls execute again
 * with itself, returning what it returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Holds the suspended state of [SuspendingTask.execute] between resumptions. */
class SuspendContinuation(
    @JvmField val coroutine: SuspendingTask<Any?>,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    @JvmField
    var owner: SuspendingTask<*>? = null

    @JvmField
    var state: CoroutineState? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var suspendFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        suspendFlags = suspendFlags or Int.MIN_VALUE
        return coroutine.execute(this)
    }
}
