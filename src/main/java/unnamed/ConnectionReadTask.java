/*
 * Prepares an HttpURLConnection upload from the length that the upload source's provider reports,
 * storing the length and buffer on the shared sink. A zero length skips the body and moves the
 * request straight to fetching headers. Otherwise it sizes a direct buffer and chooses between
 * fixed-length and chunked streaming. It then either posts a startRead step or rewinds the source.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;

public final class ConnectionReadTask implements org.chromium.net.impl.j.a {
    public final org.chromium.net.impl.i.c reader;
    public final boolean startReading;

    public ConnectionReadTask(org.chromium.net.impl.i.c readState, boolean startReading) {
        this.reader = readState;
        this.startReading = startReading;
    }

    @Override // org.chromium.net.impl.j.a
    public final void run() throws IOException {
        ByteBuffer allocateDirect;
        org.chromium.net.impl.i.c sink = this.reader;
        boolean shouldStartRead = this.startReading;
        UploadSource uploadSource = sink.d;
        long length = uploadSource.provider.getLength();
        sink.f = length;
        // The compareAndSet on j lets only one caller close k. The request's l is then set to 13
        // and a fireGetHeaders task is posted instead of uploading.
        if (length == 0) {
            if (sink.k != null && sink.j.compareAndSet(false, true)) {
                sink.k.close();
            }
            org.chromium.net.impl.i request = sink.this$0;
            request.l = 13;
            HeadersFetcher headersFetcher = new HeadersFetcher(request);
            request.c(new DispatchedTask(1, request, headersFetcher), "fireGetHeaders");
            return;
        }
        long bodyLength = sink.f;
        // The buffer never exceeds 8192 bytes. For example, a length of 100 gets a 101-byte
        // buffer, while 20000 or a negative length gets 8192.
        if (bodyLength <= 0 || bodyLength >= 8192) {
            allocateDirect = ByteBuffer.allocateDirect(8192);
        } else {
            allocateDirect = ByteBuffer.allocateDirect(((int) bodyLength) + 1);
        }
        sink.e = allocateDirect;
        long streamLength = sink.f;
        HttpURLConnection connection = sink.i;
        // A positive length fixes the streamed size up front. A negative length, which is the only
        // other case reaching here, uses chunked mode with 8192-byte chunks.
        if (streamLength > 0) {
            connection.setFixedLengthStreamingMode(streamLength);
        } else {
            connection.setChunkedStreamingMode(8192);
        }
        // When asked to start reading, the task posts a startRead step and returns before the
        // rewind below.
        if (shouldStartRead) {
            org.chromium.net.impl.i.c readSink = this.reader;
            ReadStarter readStarter = new ReadStarter(readSink);
            org.chromium.net.impl.i readRequest = readSink.this$0;
            readSink.a(new DispatchedTask(1, readRequest, readStarter), "startRead");
            return;
        }
        // Otherwise the a counter is set to 1 before the source is asked to rewind, with this
        // reader passed in.
        sink.a.set(1);
        uploadSource.rewind(this.reader);
    }
}
