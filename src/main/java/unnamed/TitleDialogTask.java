/*
 * Runnable that forwards six captured values to one of two calls, and the constructor used picks
 * which. The first constructor sets mode 0 and stores popup dialog views, params, a button and the
 * dialog itself for HiveDefaultPopupDialog.b. The second sets mode 1 and stores four Strings, a
 * MaxAdFormat and an l for com.applovin.impl.mediation.ads.a.b. The fields are typed Object so
 * both sets fit, and run casts them back.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.applovin.impl.sdk.l;
import com.applovin.mediation.MaxAdFormat;
import com.galvivo.ui.dialog.HiveDefaultPopupDialog;
import com.galvivo.ui.dialog.HivePopupDialog;
import com.galvivo.ui.view.HiveAnimationButton;

public final class TitleDialogTask implements Runnable {
    public final int mode;
    public final Object titleView;
    public final Object contentView;
    public final Object actionButton;
    public final Object messageView;
    public final Object dialog;
    public final Object popupParams;

    public TitleDialogTask(TextView textView, View view, HivePopupDialog.HivePopupDialogParams hivePopupDialogParams, TextView textView2, HiveAnimationButton hiveAnimationButton, HiveDefaultPopupDialog hiveDefaultPopupDialog) {
        this.mode = 0;
        this.titleView = textView;
        this.contentView = view;
        this.popupParams = hivePopupDialogParams;
        this.messageView = textView2;
        this.actionButton = hiveAnimationButton;
        this.dialog = hiveDefaultPopupDialog;
    }

    /**
     * In this mode titleView, messageView, popupParams and dialog hold Strings, contentView holds
     * the ad format and actionButton holds the l.
     */
    public TitleDialogTask(String str, String str2, MaxAdFormat maxAdFormat, String str3, l lVar, String str4) {
        this.mode = 1;
        this.titleView = str;
        this.messageView = str2;
        this.contentView = maxAdFormat;
        this.popupParams = str3;
        this.actionButton = lVar;
        this.dialog = str4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The argument order matches the first constructor: title, content view, params,
                // message, button, dialog.
                HiveDefaultPopupDialog.b((TextView) this.titleView, (View) this.contentView, (HivePopupDialog.HivePopupDialogParams) this.popupParams, (TextView) this.messageView, (HiveAnimationButton) this.actionButton, (HiveDefaultPopupDialog) this.dialog);
                return;
            default:
                com.applovin.impl.mediation.ads.a.b((String) this.titleView, (String) this.messageView, (MaxAdFormat) this.contentView, (String) this.popupParams, (l) this.actionButton, (String) this.dialog);
                return;
        }
    }
}
