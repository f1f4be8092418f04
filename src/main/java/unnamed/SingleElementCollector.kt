/*
 * Collects at most one element into a shared ref: the first emit replaces the null sentinel, and
 * any later emit throws.
 */
package unnamed

import kotlin.jvm.internal.Ref

class SingleElementCollector<T>(private val holder: Ref.ObjectRef<Any?>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (holder.element === SentinelUtils.nullSentinel) {
            holder.element = value
        } else {
            ValueCodec.throwIllegalArgument("Flow has more than one element")
        }
    }
}
