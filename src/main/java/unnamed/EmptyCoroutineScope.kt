/*
 * Provides a holder whose coroutine context is always the empty context, shared through one
 * companion instance.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class EmptyCoroutineScope : CoroutineContextHolder {

    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext

    companion object {
        val instance = EmptyCoroutineScope()
    }
}
