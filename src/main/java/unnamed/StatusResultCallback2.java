/*
 * Binder status callback that completes a pending task: when the remote side calls E0, the
 * received Status is handed to TaskUtil.a together with a null result and the completion source
 * held here. The result value passed is always null, so only the status carries information to the
 * task.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusResultCallback2 extends IStatusCallback.Stub {
    public final TaskCompletionSource completionSource;

    public StatusResultCallback2(TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    @Override  // com.google.android.gms.common.api.internal.IStatusCallback
    public final void E0(Status status) throws RemoteException {
        TaskUtil.a(status, null, this.completionSource);
    }
}
