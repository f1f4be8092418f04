/*
 * Binds a stored target to one of four static calls and runs the chosen call with the invoked
 * argument, with kind making the choice.
 */
package unnamed;

import android.view.View;

import com.galvivo.auth.AuthMaintenancePopupDialog;
import com.galvivo.promotion.ui.PromotionCustomViewBanner;
import com.inmobi.ads.InMobiNative;
import com.inmobi.media.Hd;
import com.inmobi.media.Kb;

import kotlin.jvm.functions.Function1;

public final class ViewDispatchFunction implements Function1 {

    public final int kind;
    public final Object target;

    public ViewDispatchFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 needs a PopupButtonClickListener target, not a dialog, and a View
                // argument.
                return AuthMaintenancePopupDialog.b((PopupButtonClickListener) this.target, (View) obj);
            case 1:
                return Hd.c((Hd) this.target, (InMobiNative) obj);
            case 2:
                return Kb.a((Kb) this.target, (com.inmobi.media.f3) obj);
            // Any kind other than 0, 1 or 2 reaches the banner call with a View argument.
            default:
                return PromotionCustomViewBanner.d((PromotionCustomViewBanner) this.target, (View) obj);
        }
    }
}
