/*
 * Cancels one stream by writing a reset with CANCEL, then removes its id from pendingPushStreams
 * while holding the connection's lock.
 */
package unnamed

import java.io.IOException

internal class StreamResetTask2(name: String, private val connection: Connection, private val streamId: Int, private val headers: List<*>) : NamedTask(name, true) {
    override fun runOnce(): Long {
        try {
            // Both steps share the try, so if the write throws IOException the removal is skipped.
            connection.writer.resetStream(streamId, ErrorCode.CANCEL)
            synchronized(connection) {
                connection.pendingPushStreams.remove(streamId)
            }
        } catch (ignored: IOException) {
        }

        return -1L
    }
}
