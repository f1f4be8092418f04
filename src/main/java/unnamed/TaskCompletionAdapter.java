package unnamed;

import com.google.android.gms.internal.measurement.zzkr;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * zzkr subclass that only keeps the TaskCompletionSource it is given and adds no methods of its
 * own.
 */
public final class TaskCompletionAdapter extends zzkr {
    public final TaskCompletionSource completionSource;

    public TaskCompletionAdapter(TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }
}
