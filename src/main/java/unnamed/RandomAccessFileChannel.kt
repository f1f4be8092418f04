/*
 * Backs a StorageHandle with a RandomAccessFile and passes isAlwaysClose on to the base class.
 * Every operation is synchronized on the instance, so a seek and the read or write that follows it
 * cannot interleave with another thread's seek.
 */
package unnamed

import java.io.IOException
import java.io.RandomAccessFile

class RandomAccessFileChannel(
    isAlwaysClose: Boolean,
    val file: RandomAccessFile
) : StorageHandle(isAlwaysClose) {
    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        file.close()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun sync() {
        // Forces the file's buffered data out to the storage device through its descriptor.
        file.fd.sync()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun read(
        position: Long,
        array: ByteArray,
        start: Int,
        length: Int
    ): Int {
        // Reads in a loop until length bytes are in, because one read call may return fewer. It
        // returns -1 only when end of file comes before any byte; otherwise it returns the count
        // read. For example, asking for 10 bytes with 6 left returns 6.
        file.seek(position)
        var writePos = 0
        while (writePos < length) {
            val nwrite = file.read(array, start + writePos, length - writePos)
            if (nwrite == -1) {
                return if (writePos == 0) -1 else writePos
            }
            writePos += nwrite
        }
        return writePos
    }

    @Synchronized
    @Throws(IOException::class)
    override fun size(): Long {
        return file.length()
    }

    @Synchronized
    @Throws(IOException::class)
    override fun write(
        position: Long,
        array: ByteArray,
        start: Int,
        length: Int
    ) {
        file.seek(position)
        file.write(array, start, length)
    }
}
