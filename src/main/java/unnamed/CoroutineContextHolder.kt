/*
 * Contract that requires implementers to expose a single CoroutineContext.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface CoroutineContextHolder {
    val coroutineContext: CoroutineContext
}
