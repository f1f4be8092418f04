/*
 * Saves and restores per-thread state for a coroutine context's thread-context elements.
 * updateThreadContext2 returns a marker when there are none, otherwise a ThreadContextSnapshot
 * filled by folding, or the result of asking a supplied state to update itself.
 * restoreThreadContext2 must receive that returned value to undo it.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

@JvmField
internal val NO_THREAD_ELEMENTS = SemaphoreToken("NO_THREAD_ELEMENTS")

private val threadContextFinder = AdvertisingInfoCallback(1)
private val threadContextUpdater = ThreadContextUpdater()

internal fun restoreThreadContext2(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState !is ThreadContextSnapshot) {
        val element = context.fold(null, threadContextFinder) as wz3<Any?>
        element.restoreThreadContext(context, oldState)
        return
    }

    val length: Int = oldState.elements.size
    // The snapshot is filled in context order and restored backwards, so the last update is undone
    // first.
    for (index in length - 1 downTo 0) {
        val element = oldState.elements[index]
        element.restoreThreadContext(context, oldState.values[index])
    }
}

private val threadCounter = ThreadCounter()
private fun countThreadContextElements(context: CoroutineContext): Any {
    return context.fold(0, threadCounter)
}

internal fun updateThreadContext2(context: CoroutineContext, oldState: Any?): Any? {
    val stateOrCount: Any = oldState ?: countThreadContextElements(context)
    if (stateOrCount == 0) {
        return NO_THREAD_ELEMENTS
    }

    if (stateOrCount is Int) {
        return context.fold(ThreadContextSnapshot(stateOrCount, context), threadContextUpdater)
    }

    return (stateOrCount as wz3<Any?>).updateThreadContext(context)
}
