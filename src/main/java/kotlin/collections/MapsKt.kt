/*
 * Forwards to stdlib map helpers that return new objects: a map without one key, a list of entry
 * pairs, and a copy sorted by a comparator.
 */
package kotlin.collections

import java.util.SortedMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.SinceKotlin

class MapsKt private constructor() : MapsKt___MapsKt() {
    companion object {
        @SinceKotlin("1.1")
        @JvmStatic
        fun a(key: String, map: Map<String, Any?>): Map<String, Any?> {
            // Leaves map unchanged; a missing key gives an equal copy.
            return MapsKt__MapsKt.minus(map, key)
        }

        @JvmStatic
        fun b(map: ConcurrentHashMap<Any, Any>): List<Pair<Any, Any>> {
            return MapsKt___MapsKt.toList(map)
        }

        @JvmStatic
        fun c(map: HashMap<Any?, Any?>, comparator: Comparator<Any?>): SortedMap<Any?, Any?> {
            return MapsKt__MapsJVMKt.toSortedMap(map, comparator)
        }
    }
}
