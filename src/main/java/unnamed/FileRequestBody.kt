/*
 * A request body that streams a file's bytes into the sink. It reports the file's current length
 * as its content length and closes the file stream after writing.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.IOException

internal class FileRequestBody(
    val contentType: MediaType?,
    val file: File,
) : RequestBody() {
    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = file.length()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        InputStreamSource(FileInputStream(file), Timeout.NONE).use { source -> sink.writeAll(source) }
    }
}
