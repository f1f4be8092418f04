/*
 * Holds factory helpers that wrap java.io streams. sink opens a file for writing and truncates any
 * existing content, because append is false. source wraps an existing InputStream. Each wrapper
 * gets its own new Timeout.
 */
package unnamed

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.logging.Logger

class Okio {
    companion object {
        val LOGGER: Logger = Logger.getLogger("okio.Okio")

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun sink(file: File): OutputStreamSink {
            // Throws FileNotFoundException if the file cannot be opened, for example when the path
            // is a directory.
            val fileOutputStream: FileOutputStream = FileOutputStream(file, false)
            return OutputStreamSink(fileOutputStream, Timeout())
        }

        @JvmStatic
        fun source(inputStream: InputStream): InputStreamSource {
            return InputStreamSource(inputStream, Timeout())
        }
    }
}
