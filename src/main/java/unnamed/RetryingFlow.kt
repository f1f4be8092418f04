package unnamed

/**
 * Collects [upstream] again whenever it fails and [retryPredicate] returns true for the failure
 * and the number of retries made so far. Otherwise the failure is rethrown.
 */
class RetryingFlow<T>(
    val upstream: Flow<T>,
    val retryPredicate: suspend FlowCollector<T>.(Throwable, Long) -> Boolean
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        var attempt = 0L
        while (true) {
            // Null means upstream completed normally; otherwise the predicate sees retries made so
            // far, starting at 0.
            val cause = collectCatching(upstream, collector) ?: return
            if (retryPredicate(collector, cause, attempt)) attempt++ else throw cause
        }
    }
}
