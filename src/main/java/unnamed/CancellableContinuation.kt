/*
 * Lets a coroutine's completion decide, through one atomically updated int, whether its caller is
 * resumed by dispatch. Both completion and resume go through afterResume, which retries a
 * compare-and-swap on that int until it settles.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

/**
 * Coroutine that resumes its caller once its result is known.
 * `_decision` is 0 while undecided, 1 once the caller suspended and 2 once the result came first.
 */
class ResumingCoroutine<T>(
    continuation: Continuation<T>,
    context: CoroutineContext
) : CancellableBase<T>(continuation, context) {
    @Volatile
    private var `_decision$volatile`: Int = 0

    override fun afterCompletion(state: Any?) {
        afterResume(state)
    }

    override fun afterResume(state: Any?) {
        val unsafe = UnsafeHolder.unsafe
        do {
            // Undecided (0) becomes 2, recording that the result came first. A 1 means the caller
            // already suspended, so the recovered result is dispatched through the intercepted
            // delegate. Any other value reports illegalState.
            when (unsafe.getIntVolatile(this, decisionOffset)) {
                0 -> {}
                1 -> {
                    ResumeDispatcher.resumeCancellable(CompletionState.recoverResult(state), delegate.intercepted())
                    return
                }
                else -> {
                    Errors.illegalState("Already resumed")
                    return
                }
            }
        } while (!unsafe.compareAndSwapInt(this, decisionOffset, 0, 2))
    }

    companion object {
        @JvmField
        val decisionOffset: Long =
            UnsafeHolder.unsafe.objectFieldOffset(ResumingCoroutine::class.java.getDeclaredField("_decision\$volatile"))
    }
}
