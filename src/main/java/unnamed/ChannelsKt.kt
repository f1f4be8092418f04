/*
 * Emits each element of a channel into a flow collector, in order. When consume is set, the
 * channel is cancelled afterward, whether emission finished or failed.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> FlowCollector<T>.emitAll(channel: ReceiveChannel<T>, consume: Boolean) {
    // A Closed collector rethrows its stored cause before anything is received.
    if (this is Closed) {
        throw this.cause
    }
    var cause: Throwable? = null
    try {
        for (value in channel) {
            emit(value)
        }
    } catch (e: Throwable) {
        cause = e
        throw e
    } finally {
        if (consume) {
            // Normal completion cancels with null, and a failure that is not already a
            // CancellationException is wrapped in one.
            channel.cancel(cause?.let {
                it as? CancellationException
                    ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
            })
        }
    }
}
