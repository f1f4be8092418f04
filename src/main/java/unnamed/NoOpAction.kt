/*
 * Shared function object that does nothing when invoked.
 */
package unnamed

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
