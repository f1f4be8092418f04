/*
 * Plain mutable holder for a login processor, Boolean listeners and a change callback.
 */
package unnamed

class ListenerRegistry {
    @JvmField var client: LoginProcessor? = null
    @JvmField var listeners: ArrayList<Function1<Boolean, Unit>>? = null
    @JvmField var onChanged: Function1<Boolean, Unit>? = null
}
