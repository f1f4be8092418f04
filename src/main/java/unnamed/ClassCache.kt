/*
 * Caches one serializer result per Java class, built lazily by the factory and shared across
 * threads.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

class ClassCache<T>(val factory: (KClass<*>) -> KSerializer<T>?) : ClassSerializerProvider<T> {
    val cache: ConcurrentHashMap<Class<*>, CachedValue<T>> = ConcurrentHashMap<Class<*>, CachedValue<T>>()

    override fun getOrCreate(kc: KClass<Any>): KSerializer<T>? {
        val type = kc.java
        var arr = cache.get(type)
        if (arr == null) {
            val created = CachedValue<T>(factory.invoke(kc))
            // When threads race, putIfAbsent keeps the first entry and all return it, though the
            // factory may run more than once. A null result is cached too, so it is never retried.
            val existing: CachedValue<T>? = cache.putIfAbsent(type, created)
            arr = if (existing != null) existing else created
        }
        return arr.value
    }
}
