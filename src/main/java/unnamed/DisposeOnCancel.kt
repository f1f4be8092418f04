/*
 * Calls dispose on the held object whenever b is invoked, ignoring the cause.
 */
package unnamed

class DisposeOnCancel(val a: j31) : tc0 {
    override fun b(cause: Throwable?) = a.dispose()
    override fun toString() = "DisposeOnCancel[$a]"
}
