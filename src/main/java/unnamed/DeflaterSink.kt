package unnamed

import java.io.IOException
import java.util.zip.Deflater

/** This sink will compress the input before forwarding it to the outbound sink. */
 class DeflaterSink (
  @JvmField val sink: BufferedOutput,
  @JvmField val deflater: Deflater
) : Sink2 {
  @JvmField
  var closed: Boolean = false

  @Throws(IOException::class)
  override fun write(source: Buffer2, byteCount: Long) {
    // Throws unless byteCount fits within source.size.
    Util2.checkOffsetAndCount(source.size, 0L, byteCount)

    var remaining = byteCount
    while (remaining > 0L) {
      // Share bytes from the head segment of 'source' with the deflater.
      val head = source.head!!
      // Each pass takes at most the head segment. With 10000 bytes remaining and 8192 in the head,
      // 8192 are deflated now.
      val toDeflate = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
      deflater.setInput(head.data, head.pos, toDeflate)

      // Deflate those bytes into sink.
      deflate(false)

      // Mark those bytes as read.
      source.size -= toDeflate
      head.pos += toDeflate
      if (head.pos == head.limit) {
        source.head = head.pop()
        SegmentRecycler.recycle(head)
      }

      remaining -= toDeflate
    }
  }

  @Throws(IOException::class)
  fun deflate(syncFlush: Boolean) {
    val buffer = sink.buffer
    // Repeats until the deflater produces nothing and asks for more input.
    while (true) {
      val s = buffer.writableSegment(1)

      // Fill the free room of the 8192-byte segment.
      val count =
          try {
            if (syncFlush) {
              deflater.deflate(s.data, s.limit, 8192 - s.limit, Deflater.SYNC_FLUSH)
            } else {
              deflater.deflate(s.data, s.limit, 8192 - s.limit)
            }
          } catch (e: NullPointerException) {
            throw IOException("Deflater already closed", e)
          }

      if (count > 0) {
        s.limit += count
        buffer.size += count.toLong()
        sink.emitCompleteSegments()
      } else if (deflater.needsInput()) {
        if (s.pos == s.limit) {
          // We allocated a tail segment, but didn't end up needing it. Recycle!
          buffer.head = s.pop()
          SegmentRecycler.recycle(s)
        }
        return
      }
    }
  }

  @Throws(IOException::class)
  override fun close() {
    if (closed) return

    // Emit deflated data to the underlying sink. If this fails, we still need
    // to close the deflater and the sink; otherwise we risk leaking resources.
    var thrown: Throwable? = null
    try {
      deflater.finish()
      deflate(false)
    } catch (e: Throwable) {
      thrown = e
    }

    try {
      deflater.end()
    } catch (e: Throwable) {
      if (thrown == null) thrown = e
    }

    try {
      sink.close()
    } catch (e: Throwable) {
      if (thrown == null) thrown = e
    }

    // Set even when a step failed, so a second close does nothing.
    closed = true

    // Rethrow the first failure.
    if (thrown != null) throw thrown
  }

  @Throws(IOException::class)
  override fun flush() {
    // SYNC_FLUSH forces out all pending compressed bytes, so the receiver can decode everything
    // written so far.
    deflate(true)
    sink.flush()
  }

  override fun timeout(): IoTimeout {
    return sink.sink.timeout()
  }

  override fun toString(): String {
    return "DeflaterSink($sink)"
  }
}
