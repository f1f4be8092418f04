/*
 * Turns a view click into a dialog button press: the optional listener is told first, then the
 * dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final DialogInterface.OnClickListener positiveListener;
    public final AlertDialog2 dialog;

    public DialogButtonClickListener(DialogInterface.OnClickListener positiveListener, AlertDialog2 dialog) {
        this.positiveListener = positiveListener;
        this.dialog = dialog;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        DialogInterface.OnClickListener positiveListener = this.positiveListener;
        AlertDialog2 dialog = this.dialog;
        if(positiveListener != null) {
            // Passes this dialog as the DialogInterface and 0 as the which argument.
            positiveListener.onClick(dialog, 0);
        }
        // Dismissal runs even when no listener was given, so the dialog closes on every click.
        dialog.dismiss();
    }
}
