package unnamed

import kotlin.coroutines.coroutineContext

// Runs the transform against a wrapped collector, then collects the upstream flow.
class TransformingFlow<T>(
    private val upstream: Flow<T>,
    private val transform: suspend (CoroutineState<T>) -> Unit
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        val state = CoroutineState(collector, coroutineContext)
        // The intercepted state is released on both the failing and the normal path before
        // upstream collection starts.
        try {
            transform(state)
        } catch (e: Throwable) {
            state.releaseIntercepted()
            throw e
        }

        state.releaseIntercepted()
        upstream.collect(collector)
    }
}
