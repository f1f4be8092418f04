/*
 * A single-run task that sends a CANCEL reset for one stream, then drops that stream's entry from
 * the connection's push requests; an IOException from the write is ignored.
 */
package unnamed

import java.io.IOException

/**
 * Cancels the stream with the peer and removes it from [StreamConnection.pushRequests].
 */
internal class StreamResetTask(
    name: String,
    private val connection: StreamConnection,
    private val streamId: Int,
    private val stream: List<Any?>,
    inFinished: Boolean
) : NamedTask(name, cancelable = true) {

    override fun runOnce(): Long {
        try {
            connection.writer.resetStream(streamId, StreamErrorCode.CANCEL)
            // The entry is removed under the connection lock, and only after the reset was written
            // without error.
            synchronized(connection) {
                connection.pushRequests.remove(streamId)
            }
        } catch (e: IOException) {
            // ignored
        }
        return -1L
    }
}
