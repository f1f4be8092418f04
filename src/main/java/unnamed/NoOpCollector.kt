package unnamed

/** Collector that ignores every emitted value. */
object NoOpCollector : Collector<Any?> {
    /**
     * Returns without suspending, so collection simply drains the flow.
     */
    override suspend fun emit(value: Any?) = Unit
}
