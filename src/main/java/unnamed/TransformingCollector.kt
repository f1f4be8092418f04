package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that runs the transform function on each value and then emits it
 * downstream
 */
class TransformingCollector<T>(
    val downstream: FlowCollector<T>,
    val transform: suspend (T) -> Unit
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Transform runs first. If it throws, the value is never emitted downstream.
        transform(value)
        downstream.emit(value)
    }
}
