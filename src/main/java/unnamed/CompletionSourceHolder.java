/*
 * Subclass of zbs that carries a TaskCompletionSource in a public final field, so code holding it
 * can complete the task that source backs.
 */
package unnamed;

import com.google.android.gms.internal.auth_api.zbs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CompletionSourceHolder extends zbs {

    public final TaskCompletionSource completionSource;

    public CompletionSourceHolder(final TaskCompletionSource taskCompletionSource) {
        super();
        completionSource = taskCompletionSource;
    }
}
