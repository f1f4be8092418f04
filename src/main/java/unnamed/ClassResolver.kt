/*
 * Declares a lookup that returns a T for a class, given a list of T.
 */
package unnamed

import kotlin.reflect.KClass

public interface ClassResolver<T> {
    public fun lookupWhole(
        k_class: KClass<*>,
        adapters: ArrayList<T>,
    ): T
}
