/*
 * Suspendable value that also accepts item updates and closing with a cause.
 */
package unnamed

import kotlin.SubclassOptInRequired

@SubclassOptInRequired(OptInMarker::class)
interface ChannelEndpoint<T>: SuspendableValue<T> {
  fun updateItem(item: T): Boolean

  fun closeWithCause(cause: Throwable?): Boolean
}
