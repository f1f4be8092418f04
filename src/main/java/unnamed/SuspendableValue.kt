/*
 * A Job3 whose result can be read directly or awaited with a suspending call.
 */
package unnamed

import kotlin.SubclassOptInRequired

@SubclassOptInRequired(markerClass = OptInMarker::class)
interface SuspendableValue<out T> : Job3 {
  fun getValue(): T
  suspend fun fetchValue(): T
}
