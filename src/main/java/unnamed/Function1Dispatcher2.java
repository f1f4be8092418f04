/*
 * Function1 that binds one target object and, on invoke, passes the target together with the
 * argument to a static method chosen by kind: 0 goes to Hd.g, 1 to HiveUiActivity.s, 2 to
 * PromotionPopupDialog.d, and any other value to t2.a.
 */
package unnamed;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.galvivo.promotion.ui.PromotionPopupDialog;
import com.galvivo.ui.HiveUiActivity;
import com.inmobi.ads.InMobiNative;
import com.inmobi.media.B6;
import com.inmobi.media.Hd;

import kotlin.jvm.functions.Function1;

public final class Function1Dispatcher2 implements Function1 {
    public final int kind;
    public final Object target;

    public Function1Dispatcher2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                return Hd.g((Hd) target, (InMobiNative) o);
            case 1:
                return HiveUiActivity.s((HiveUiActivity) target, (OnBackPressedCallback) o);
            case 2:
                // This branch casts the target to PromotionPopupHolder rather than
                // PromotionPopupDialog, so the kind 2 target must be of that holder type.
                return PromotionPopupDialog.d((PromotionPopupHolder) target, (View) o);
            default:
                return com.inmobi.media.t2.a((com.inmobi.media.t2) target, (B6) o);
        }
    }
}
