/*
 * Byte sink that writes a given count of bytes from a Buffer2. It can be flushed and closed, and
 * it exposes its Timeout.
 */
package unnamed

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

interface Sink2 : Closeable, Flushable {
    @Throws(IOException::class)
    fun write(source: Buffer2, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
