/*
 * Forwards each value to the wrapped collector; if that emit throws, the exception is stored in
 * the shared ref and then rethrown unchanged.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class SafeFlowCollector<T>(
    val collector: FlowCollector<T>,
    val exceptionHolder: Ref.ObjectRef<Throwable>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        try {
            collector.emit(value)
        } catch (exception: Throwable) {
            exceptionHolder.element = exception
            throw exception
        }
    }
}
