package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Collector that ignores every emitted value. */
object NoOpCollector : FlowCollector<Any?> {
    /**
     * Returns without suspending, so collection simply drains the flow.
     */
    override suspend fun emit(value: Any?) = Unit
}
