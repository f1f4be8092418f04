package unnamed

/** Flow that runs the transform on each collected value before passing it downstream */
class TransformingFlow2<T>(
    val flow: Flow<T>,
    val transform: suspend (T) -> Unit
) : Flow<T> {
    /**
     * Wraps the given collector on every collect, so transform precedes each downstream emit.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(TransformingCollector(collector, transform))
    }
}
