/*
 * A task that, on execute, asks ActivityHost.canHandle whether the host accepts the stored
 * activity.
 */
package unnamed;

import android.app.Activity;

public final class ActivityHostAction extends BaseTask {
   public final ActivityHost host;
   public final Activity activity;

   @Override
   public final void execute() {
      Activity activity = this.activity;
      ActivityHost host = this.host;
      if (ActivityHost.canHandle(host, activity)) {
         // getClass() forces a dereference, so a null lifecycleCallback throws
         // NullPointerException here.
         host.lifecycleCallback.getClass();
      }
   }

   public ActivityHostAction(ActivityHost activityHost, Activity activity) {
      this.host = activityHost;
      this.activity = activity;
   }
}
