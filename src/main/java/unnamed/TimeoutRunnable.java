/*
 * Fails the task with an IOException of "TIMEOUT" when run, and logs "No response" only when that
 * succeeds, since trySetException returns false if the task was already completed.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class TimeoutRunnable implements Runnable {

    public final TaskCompletionSource source;

    public TimeoutRunnable(TaskCompletionSource taskCompletionSource) {
        this.source = taskCompletionSource;
    }

    @Override
    public final void run() {
        TaskCompletionSource taskCompletionSource = this.source;
        if (taskCompletionSource.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
