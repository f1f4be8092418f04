/*
 * Binder callback that, when zze is called, runs the stored PendingCallback directly on the binder
 * thread making the call.
 */
package unnamed;

import androidx.annotation.BinderThread;

import com.google.android.gms.internal.measurement.zzcu;

public final class RunnableCallback extends zzcu {
    public final PendingCallback callback;

    public RunnableCallback(CallbackOwner owner, PendingCallback pendingCallback) {
        super();
        this.callback = pendingCallback;
    }

    @Override
    @BinderThread
    public final void zze() {
        this.callback.run();
    }
}
