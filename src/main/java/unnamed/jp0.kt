/*
 * Sends a coroutine exception to the context's handler after unwrapping a DispatchException;
 * otherwise it passes the exception to kg3.c.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.DispatchException

object jp0 {
    @JvmStatic
    fun a(context: CoroutineContext, exception: Throwable) {
        val realException = if (exception is DispatchException) exception.a else exception
        try {
            val handler = context[hp0.a.a]
            if (handler != null) {
                handler.handleException(context, realException)
                return
            }
        } catch (throwable: Throwable) {
            // If the handler rethrows the same exception, it is passed on unchanged; otherwise the
            // handler's failure is wrapped, with the original kept as suppressed.
            val mergedException = if (realException === throwable) {
                realException
            } else {
                val combinedException = RuntimeException("Exception while trying to handle coroutine exception", throwable)
                combinedException.addSuppressed(realException)
                combinedException
            }
            kg3.c(context, mergedException)
            return
        }
        // Reached only when the context has no handler.
        kg3.c(context, realException)
    }
}
