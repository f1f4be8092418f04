/*
 * Reacts to a dialog being cancelled by calling finish() on the a field of the object it was built
 * with.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelFinishListener implements DialogInterface.OnCancelListener {
   public final com.journeyapps.barcodescanner.b activity;

   public CancelFinishListener(com.journeyapps.barcodescanner.b captureActivity) {
      this.activity = captureActivity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.a.finish();
   }
}
