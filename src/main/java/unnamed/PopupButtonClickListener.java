/*
 * Click listener that captures a maintenance popup's title view, params, message view, action
 * button and dialog, and on each click passes them with the clicked view to the static
 * AuthMaintenancePopupDialog.d.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galvivo.auth.AuthMaintenancePopupDialog;
import com.galvivo.ui.dialog.HivePopupDialog;
import com.galvivo.ui.view.HiveAnimationButton;

public final class PopupButtonClickListener implements View.OnClickListener {

    public final TextView titleText;
    public final HivePopupDialog.HivePopupDialogParams params;
    public final TextView messageView;
    public final HiveAnimationButton actionButton;
    public final AuthMaintenancePopupDialog dialog;

    /**
     * All five references are kept as given, so the listener holds the dialog and its views for as
     * long as it stays registered.
     */
    public PopupButtonClickListener(TextView titleText, HivePopupDialog.HivePopupDialogParams params, TextView messageView, HiveAnimationButton actionButton, AuthMaintenancePopupDialog dialog) {
        this.titleText = titleText;
        this.params = params;
        this.messageView = messageView;
        this.actionButton = actionButton;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        HiveAnimationButton animationButton = actionButton;
        AuthMaintenancePopupDialog dialog = this.dialog;
        // The clicked view goes in second position, between titleText and params.
        AuthMaintenancePopupDialog.d(titleText, view, params, messageView, animationButton, dialog);
    }
}
