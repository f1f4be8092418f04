/*
 * Callback that holds a task completion source. On each call it hands the received status, a new
 * zzi object and that source to TaskUtil.a.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzi;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusResultCallback extends zzq {
   public final TaskCompletionSource taskSource;

   public StatusResultCallback(final TaskCompletionSource taskSource) {
      super();
      this.taskSource = taskSource;
   }

   @Override
   public final void a(final Status status, final PendingIntent intent) throws RemoteException {
      TaskUtil.a(status, new zzi(), this.taskSource);
   }
}
