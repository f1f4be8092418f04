/*
 * awaitNext suspends, tryEmit reports success as a Boolean, and emitValue returns nothing.
 */
package unnamed

interface SuspendingChannel {
    suspend fun awaitNext(): Any?
    fun tryEmit(value: Any?): Boolean
    fun emitValue(value: Any?)
}
