@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref

/**
 * A [FlowSource] that collects its upstream through a [CountingCollector] and completes normally
 * when an [AbortFlowException] carrying this collection's token is thrown.
 */
public class AbortSafeFlow<T>(
    private val upstream: FlowSource<T>
) : FlowSource<T> {
    public override suspend fun collect(collector: FlowSink<T>) {
        // A fresh token per collection, so only aborts owned by this collection are swallowed.
        val token = Any()
        val safeCollector = CountingCollector<T>(Ref.IntRef(), collector, token)
        try {
            upstream.collect(safeCollector)
        } catch (e: AbortFlowException) {
            // An abort tagged with another collection's token belongs to an outer or nested flow
            // and must keep propagating, or that flow would not stop.
            if (e.owner !== token) {
                throw e
            }
        }
    }
}
