/*
 * Shows or hides a lazily created loading dialog as an observed Boolean changes: true shows it,
 * and false stops its animation and dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.nid.oauth.NidOAuthBridgeActivity;

import kotlin.Lazy;

public final class ProgressDialogObserver implements Observer {

    public final NidOAuthBridgeActivity activity;

    public ProgressDialogObserver(NidOAuthBridgeActivity nidOAuthBridgeActivity) {
        this.activity = nidOAuthBridgeActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        int i = NidOAuthBridgeActivity.e;
        // getClass() makes a null value fail right away, before the unboxing.
        bool.getClass();
        boolean booleanValue = bool.booleanValue();
        NidOAuthBridgeActivity nidOAuthBridgeActivity = this.activity;
        Lazy lazy = nidOAuthBridgeActivity.b;
        if (booleanValue) {
            ((LoadingDialog) lazy.getValue()).show();
            return;
        }
        // Reading the lazy value creates the dialog on first use, even when the first value seen
        // is false.
        LoadingDialog loadingDialog = (LoadingDialog) lazy.getValue();
        AppCompatDialog dialog = loadingDialog.dialog;
        Context context = loadingDialog.context;
        Activity hostActivity;
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        } else {
            hostActivity = null;
        }
        // Only dismiss while the hosting activity is alive and the dialog is visible
        if ((hostActivity == null || !hostActivity.isFinishing()) && dialog.isShowing()) {
            // Before dismissing, the animation view's three flags are cleared, the renderer's
            // pending tasks are dropped and its frames cancelled, and then b() is called.
            LottieAnimationView animationView = loadingDialog.animationView;
            if (animationView != null) {
                animationView.k = false;
                animationView.j = false;
                animationView.i = false;
                AnimationRenderer renderer = animationView.e;
                renderer.pendingTasks.clear();
                renderer.animator.cancelFrames(true);
                animationView.b();
            }
            dialog.dismiss();
        }
    }
}
