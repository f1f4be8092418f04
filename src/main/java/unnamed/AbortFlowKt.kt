/*
 * Emits the value, then throws AbortFlowException with the token to stop collection.
 */
package unnamed

import kotlinx.coroutines.flow.internal.AbortFlowException

@PublishedApi
internal suspend fun <T> ValueCollector<T>.emitAbort(
    value: T,
    token: Any
): Nothing {
    emit(value)
    throw AbortFlowException(token)
}
