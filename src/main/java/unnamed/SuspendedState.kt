/*
 * Holds a suspended StateOwner operation: its state number and the map, iterator, entry and values
 * that must survive suspension. Suppressing visibility errors lets it extend the stdlib's internal
 * ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendedState(
    @JvmField
    val owner: StateOwner,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var stateLabel: Int = 0
    var iterators: Map<*, *>? = null
    var iterator: Iterator<*>? = null
    var pending: EntryTable.PendingEntry? = null
    var mapping: Map<*, *>? = null
    var savedValue: Any? = null
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORing in the sign bit keeps the state number, so 2 becomes 0x80000002, and marks this
        // object as resumed before the owner is re-entered.
        this.stateLabel = this.stateLabel or 0x80000000.toInt()
        return this.owner.resume(this)
    }
}
