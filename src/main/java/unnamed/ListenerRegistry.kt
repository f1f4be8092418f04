package unnamed

/**
 * Every field starts as null, so readers must null-check before use.
 */
class ListenerRegistry {
    var client: LoginProcessor? = null
    var listeners: ArrayList<Function1<Boolean, Unit>>? = null
    var onChanged: Function1<Boolean, Unit>? = null
}
