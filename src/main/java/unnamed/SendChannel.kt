package unnamed

/**
 * Sending side of a channel.
 */
public interface SendChannel<E> {
    /**
     * Whether this channel no longer accepts new elements.
     */
    public val isClosedForSend: Boolean

    /**
     * Sends the specified [element] to this channel.
     */
    public suspend fun send(element: E)

    /**
     * Registers a [handler] to be invoked when this channel is closed.
     */
    public fun invokeOnClose(handler: CloseHandling.Handler)

    /**
     * Tries to send the specified [element] without suspending.
     */
    public fun trySend(element: E): Any?

    /**
     * Closes this channel with the given [cause].
     */
    public fun close(cause: Throwable?): Boolean
}
