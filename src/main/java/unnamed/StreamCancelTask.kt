/*
 * A named task that discards discardCount bytes from source and sends a CANCEL reset for streamId.
 * It then removes the stream from the connection's map while holding the connection lock.
 */
package unnamed

import java.io.IOException

class StreamCancelTask(name: String, val connection: Connection, val streamId: Int, val source: Buffer2, val discardCount: Int, flag: Boolean) : NamedTask(name, true) {
    override fun execute(): Long {
        // Returns -1 on both paths. An IOException from skip or from the write skips the later
        // steps and leaves the stream in the map.
        return try {
            source.skip(discardCount.toLong())
            connection.writer.writeRstStream(streamId, ErrorCode.CANCEL)
            // The map is shared through the connection object, so it is changed only under that
            // lock.
            synchronized(connection) { connection.streams.remove(streamId) }
            -1
        } catch (ioe: IOException) {
            -1
        }
    }
}
