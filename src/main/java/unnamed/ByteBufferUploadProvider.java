/*
 * Feeds one ByteBuffer to Cronet as an upload body. The length is the buffer's limit. Each read
 * copies as much of the rest as fits into the buffer Cronet passes, and rewind resets the position
 * to zero so the body can be sent again from the start.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;

public final class ByteBufferUploadProvider extends UploadDataProvider {
    public final ByteBuffer buffer;

    public ByteBufferUploadProvider(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final long getLength() {
        // Uses limit rather than remaining, so the reported length is the whole body counted from
        // position zero, however much has already been read.
        return this.buffer.limit();
    }

    @Override
    public final void read(final UploadDataSink uploadDataSink, final ByteBuffer dst) {
        if (!dst.hasRemaining()) {
            ThrowUtils.throwIllegalState("Cronet passed a buffer with no bytes remaining");
            return;
        }
        if (dst.remaining() >= this.buffer.remaining()) {
            dst.put(this.buffer);
        }
        else {
            // Copy only as much as fits into dst, then restore the original limit.
            final int oldLimit = this.buffer.limit();
            final int oldPosition = this.buffer.position();
            ((Buffer) this.buffer).limit(dst.remaining() + oldPosition);
            dst.put(this.buffer);
            ((Buffer) this.buffer).limit(oldLimit);
        }
        // Passes false for the final-chunk flag. The end of the body follows from the length given
        // by getLength.
        uploadDataSink.onReadSucceeded(false);
    }

    @Override
    public final void rewind(final UploadDataSink uploadDataSink) {
        ((Buffer) this.buffer).position(0);
        uploadDataSink.onRewindSucceeded();
    }
}
