/*
 * Callback, marked for worker threads, receiving a response code, an error and the response bytes.
 */
package unnamed;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface ResponseCallback {
    void onResult(int responseCode, Throwable error, byte[] response);
}
