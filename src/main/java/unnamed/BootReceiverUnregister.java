/*
 * Unregisters a direct-boot broadcast receiver once a pending asynchronous result has finished.
 * The task can run any number of times. It acts only when the result value is terminal and the
 * shared AtomicBoolean has not yet been flipped, so the receiver is released once.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BootReceiverUnregister implements Runnable {
    public final PendingResult state;
    public final AtomicBoolean registered;
    public final Context context;
    public final DirectBootReceiver receiver;

    public BootReceiverUnregister(PendingResult pendingResult, AtomicBoolean atomicBoolean, Context context2, DirectBootReceiver directBootReceiver) {
        this.state = pendingResult;
        this.registered = atomicBoolean;
        this.context = context2;
        this.receiver = directBootReceiver;
    }

    @Override
    public final void run() {
        AsyncResult result = this.state;
        AtomicBoolean atomicBoolean = this.registered;
        Context context2 = this.context;
        DirectBootReceiver directBootReceiver = this.receiver;
        // compareAndSet lets only the first run that sees a terminal value go on; later or
        // concurrent runs find true and skip.
        if ((result.value instanceof AsyncResult.Terminal) && atomicBoolean.compareAndSet(false, true)) {
            try {
                context2.unregisterReceiver(directBootReceiver);
            } catch (IllegalArgumentException e) {
                Log.w("DirectBootUtils", "Failed to unregister receiver", e);
            }
        }
    }
}
