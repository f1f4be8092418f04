/*
 * A list head that acts as its own incomplete state and always reports active.
 */
package unnamed

private class AlwaysActiveJob : LinkedNodeHead(), IncompleteState {
    override val isActive: Boolean
        get() = true

    override val list: AlwaysActiveJob
        get() = this
}
