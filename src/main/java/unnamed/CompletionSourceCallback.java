/*
 * Bridges a callback that delivers a Status and a RetrieveBytesResponse to a TaskCompletionSource:
 * each F0 call hands both values, together with the stored source, to TaskUtil.a.
 */
package unnamed;

import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.auth_blockstore.zze;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CompletionSourceCallback extends zze {
   public final TaskCompletionSource completionSource;

   public CompletionSourceCallback(TaskCompletionSource source) {
      this.completionSource = source;
   }

   @Override
   public final void F0(Status status, RetrieveBytesResponse response) {
      TaskUtil.a(status, response, this.completionSource);
   }
}
