/*
 * Dialog click listener that ignores the dialog and the pressed button and always passes its
 * stored target and message to the same static call.
 */
package unnamed;

import android.content.DialogInterface;

public final class ClickActionListener implements DialogInterface.OnClickListener {

  public final String message;

  public final dramerex.ok0 target;

  public ClickActionListener(dramerex.ok0 target, String message) {
    this.target = target;
    this.message = message;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dramerex.ok0.a(target, message);
  }
}
