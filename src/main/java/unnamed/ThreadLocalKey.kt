/*
 * Coroutine context key whose equality and hash come from the wrapped ThreadLocal, so keys built
 * around the same ThreadLocal instance are equal and find the same context element.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

@PublishedApi
internal class ThreadLocalKey(private val threadLocal: ThreadLocal<*>) : CoroutineContext.Key<ThreadLocalState<*>> {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThreadLocalKey) return false
        val c = other
        return this.threadLocal == c.threadLocal
    }

    public override fun hashCode(): Int {
        return this.threadLocal.hashCode()
    }

    public override fun toString(): String {
        return "ThreadLocalKey(threadLocal=" + this.threadLocal + ')'.toString()
    }

}
