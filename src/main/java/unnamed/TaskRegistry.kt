/*
 * Keeps a thread-safe map from any key to any value.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class TaskRegistry {

    /**
     * Keys and values are untyped Any.
     */
    val entries = ConcurrentHashMap<Any, Any>(16)

    class TypedKey<T>
}
