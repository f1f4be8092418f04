/*
 * A closable byte source that reads into a Buffer2 and exposes its Timeout.
 */
package unnamed

import java.io.Closeable
import java.io.IOException

interface Source : Closeable {
    @Throws(IOException::class)
    fun read(sink: Buffer2, byteCount: Long): Long

    fun timeout(): Timeout
}
