/*
 * Forwards a popup button click to HiveDefaultPopupDialog.c together with the two text views, the
 * dialog parameters, the animated button and the dialog captured at construction; the listener
 * holds no other state, so each click makes the same call.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galvivo.ui.dialog.HiveDefaultPopupDialog;
import com.galvivo.ui.dialog.HivePopupDialog;
import com.galvivo.ui.view.HiveAnimationButton;

public final class PopupButtonClickListener2 implements View.OnClickListener {

    public final TextView primaryText;
    public final HivePopupDialog.HivePopupDialogParams params;
    public final TextView secondaryText;
    public final HiveAnimationButton button;
    public final HiveDefaultPopupDialog dialog;

    public PopupButtonClickListener2(TextView textView, HivePopupDialog.HivePopupDialogParams hivePopupDialogParams, TextView textView2, HiveAnimationButton hiveAnimationButton, HiveDefaultPopupDialog hiveDefaultPopupDialog) {
        this.primaryText = textView;
        this.params = hivePopupDialogParams;
        this.secondaryText = textView2;
        this.button = hiveAnimationButton;
        this.dialog = hiveDefaultPopupDialog;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = this.primaryText;
        // The clicked view goes second, between the primary text view and the params, so the
        // argument order differs from the field order.
        HiveDefaultPopupDialog.c(textView, view, this.params, this.secondaryText, this.button, this.dialog);
    }
}
