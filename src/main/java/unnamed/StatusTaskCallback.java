/*
 * Completes a wrapped task source from a Status delivered by a service callback.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.auth_api_phone.zzi;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusTaskCallback
        extends zzi {
    public final TaskCompletionSource taskCompletionSource;

    public StatusTaskCallback(TaskCompletionSource source) {
        this.taskCompletionSource = source;
    }

    @Override
    public final void d0(Status status) {
        // Hands the status, a null result value and the source to TaskUtil.a, which settles the
        // task from that status.
        TaskUtil.a(status, null, this.taskCompletionSource);
    }

}
