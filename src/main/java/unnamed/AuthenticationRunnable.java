/*
 * Dispatches a pending Games API call according to the AuthState read from the holder's a field.
 * When authenticated, it executes the call against the GoogleApi held in e and forwards the task
 * result through TaskResultForwarder. When authentication has failed, it completes the call's
 * source with an ApiException. In any other state, it adds the call to the holder's c collection.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.games_v2.zzbq;
import com.google.android.gms.tasks.Task;

public final class AuthenticationRunnable implements Runnable {
  public final zzbq clientHolder;
  public final PendingApiCall taskSource;

  public AuthenticationRunnable(zzbq clientHolder, PendingApiCall taskSource) {
    this.clientHolder = clientHolder;
    this.taskSource = taskSource;
  }

  @Override // java.lang.Runnable
  public final void run() {
    Preconditions.e("Must be called on the main thread.");
    AuthState state = (AuthState) this.clientHolder.a.get();
    PendingApiCall pendingCall = this.taskSource;
    if (state == AuthState.AUTHENTICATED) {
      Task task = pendingCall.call.execute((GoogleApi) this.clientHolder.e.get());
      task.addOnCompleteListener(ImmediateExecutor.INSTANCE, new TaskResultForwarder(pendingCall));
    } else if (state == AuthState.AUTHENTICATION_FAILED) {
      // The call's task fails with Status code 4 and nothing is executed.
      pendingCall.completionSource.setException(new ApiException(new Status(4, null, null, null)));
    } else {
      // Every other state, including null, leaves the call waiting in the holder rather than
      // running or failing it.
      this.clientHolder.c.add(pendingCall);
    }
  }
}
