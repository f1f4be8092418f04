package callback

/**
 * A callback that takes and returns nothing.
 */
fun interface VoidCallback {
    fun invoke()
}
