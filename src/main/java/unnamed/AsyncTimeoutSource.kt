/*
 * Brackets each read and close of the delegate source between enter() and exit() on the async
 * timeout, so that a timeout that fires during the call surfaces as a timeout exception.
 */
package unnamed

import java.io.IOException

/**
 * [asyncTimeout]이 [source]의 읽기와 닫기를 감시하도록 감싼 [Source].
 */
class AsyncTimeoutSource(
    val asyncTimeout: AsyncTimeout,
    val source: DelegateSource
) : Source {
    override fun close() {
        asyncTimeout.enter()
        try {
            try {
                source.close()
            } catch (e: IOException) {
                // An IOException becomes a timeout exception when exit() reports that the timeout
                // fired; otherwise it is rethrown unchanged.
                throw if (asyncTimeout.exit()) asyncTimeout.newTimeoutException(e) else e
            }
        } catch (e: Throwable) {
            asyncTimeout.exit()
            throw e
        }
        // Even a close that succeeded fails if exit() reports that the timeout elapsed meanwhile.
        if (asyncTimeout.exit()) {
            throw asyncTimeout.newTimeoutException(null)
        }
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        asyncTimeout.enter()
        val read = try {
            try {
                source.read(sink, byteCount)
            } catch (e: IOException) {
                throw if (asyncTimeout.exit()) asyncTimeout.newTimeoutException(e) else e
            }
        } catch (e: Throwable) {
            asyncTimeout.exit()
            throw e
        }
        if (asyncTimeout.exit()) {
            throw asyncTimeout.newTimeoutException(null)
        }
        return read
    }

    override fun timeout(): Timeout {
        return asyncTimeout
    }

    override fun toString(): String {
        return "AsyncTimeout.source($source)"
    }
}
