package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * A coroutine whose result can be read once it has completed, or awaited.
 */
internal open class AwaitableJob<T>(
    context: CoroutineContext,
    active: Boolean
) : BaseCoroutine<T>(context, active), DeferredResult<T> {

    /**
     * Rethrows the failure cause if the job failed, and fails through Checks.illegalState while it
     * is still incomplete.
     */
    override fun getCompleted(): T {
        val state = currentState()
        if (state !is IncompleteState) {
            if (state is FailedState) throw state.cause
            return state.unboxState() as T
        }
        Checks.illegalState("This job has not completed yet")
    }

    override suspend fun await(): T {
        return awaitInternal() as T
    }
}
