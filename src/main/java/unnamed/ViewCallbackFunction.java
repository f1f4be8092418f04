/*
 * Function1 serving four callbacks chosen by mode, each passing the owner and the argument to a
 * static helper. Mode 0 goes to Hd.h with an InMobiNative, 1 to PromotionCustomViewFullscreen.f
 * with a View, and 2 to PromotionUAShareDialog.a with a View. Any other mode goes to ib.a with a
 * B6.
 */
package unnamed;

import android.view.View;

import com.galvivo.promotion.PromotionUAShareDialog;
import com.galvivo.promotion.ui.PromotionCustomViewFullscreen;
import com.inmobi.ads.InMobiNative;
import com.inmobi.media.B6;
import com.inmobi.media.Hd;

import kotlin.jvm.functions.Function1;

public final class ViewCallbackFunction implements Function1 {
    public final int mode;
    public final Object owner;

    public ViewCallbackFunction(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        // Modes of 3 and above, and negative modes, all take the default branch; the owner and the
        // argument must match that branch's types or the cast throws.
        switch(this.mode) {
            case 0: {
                return Hd.h(((Hd)this.owner), ((InMobiNative)arg));
            }
            case 1: {
                return PromotionCustomViewFullscreen.f(((PromotionCustomViewFullscreen)this.owner), ((View)arg));
            }
            case 2: {
                return PromotionUAShareDialog.a(((PromotionUAShareDialog)this.owner), ((View)arg));
            }
            default: {
                return com.inmobi.media.ib.a(((com.inmobi.media.ib)this.owner), ((B6)arg));
            }
        }
    }
}
