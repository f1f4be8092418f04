/*
 * Task that applies settings received from the peer to a connection. Holding the writer lock and
 * then the connection lock, it merges current and received settings, stores the difference in
 * count(), installs the merged settings and schedules an acknowledgement task. It then passes the
 * merged settings to the writer and closes the connection with PROTOCOL_ERROR if that throws
 * IOException. After both locks are released, the streams captured earlier have their window size
 * shifted by that difference.
 */
package unnamed

import java.io.IOException
import kotlin.jvm.internal.Ref

class SettingsTask2(
    name: String,
    val reader: Connection.Reader,
    val peerSettings: Settings2,
) : NamedTask(name, true) {

    override fun runSettings(): Long {
        val reader = this.reader
        val peerSettings = this.peerSettings
        val ref = Ref.ObjectRef<Settings2>()
        val connection = reader.connection
        var diff = 0L
        var changedStreams: Array<Stream>? = null
        synchronized(connection.writer) {
            synchronized(connection) {
                val currentSettings = connection.peerSettings
                val holder = Settings2()
                // Merge the current settings with the ones just received
                var i = 0
                // Bits 0 to 9 of flags mark which of the ten slots hold values. Current values are
                // copied first so that received ones overwrite them: if current sets slot 4 and
                // received sets slots 4 and 7, holder takes both from received.
                while (i < 10) {
                    if ((1 shl i) and currentSettings.flags != 0) {
                        holder.set(i, currentSettings.values[i])
                    }
                    i++
                }
                i = 0
                while (i < 10) {
                    if ((1 shl i) and peerSettings.flags != 0) {
                        holder.set(i, peerSettings.values[i])
                    }
                    i++
                }
                ref.element = holder
                diff = holder.count().toLong() - currentSettings.count()
                // Streams are copied into an array only when diff is non-zero, so the window
                // update below can run without holding the connection lock.
                changedStreams = if (diff != 0L && connection.streams.isNotEmpty()) {
                    connection.streams.values.toTypedArray()
                } else {
                    null
                }
                connection.peerSettings = ref.element
                connection.taskRunner.schedule(
                    SettingsAckTask(connection.connectionName + " onSettings", connection, ref),
                    0L,
                )
            }
            try {
                connection.writer.applySettings(ref.element)
            } catch (e: IOException) {
                val closeWithError = ErrorCode.PROTOCOL_ERROR
                connection.closeWithError(closeWithError, closeWithError, e)
            }
        }
        val streams = changedStreams
        if (streams != null) {
            for (stream in streams) {
                synchronized(stream) {
                    stream.windowSize += diff
                    // Only a growing window wakes threads waiting on the stream's monitor.
                    if (diff > 0L) {
                        (stream as Object).notifyAll()
                    }
                }
            }
        }
        return -1L
    }
}
