/*
 * Function1 with two modes. Mode 0 calls AuthNetwork.ActiveUser.b with the owner as a Function1
 * and the argument as a Referrer. Any other mode calls PromotionCustomViewFullscreen.d with the
 * owner as that view class and the argument as a View.
 */
package unnamed;

import android.view.View;

import com.galvivo.auth.AuthNetwork;
import com.galvivo.promotion.ui.PromotionCustomViewFullscreen;
import com.galvivo.protocol.activeuser.Referrer;

import kotlin.jvm.functions.Function1;

public final class ReferrerOrViewFunction implements Function1 {
    public final int mode;
    /**
     * Its type must suit the mode chosen at construction, because the cast happens only when
     * invoked.
     */
    public final Object owner;

    public ReferrerOrViewFunction(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        switch(this.mode) {
            case 0: {
                return AuthNetwork.ActiveUser.b(((Function1)this.owner), ((Referrer)arg));
            }
            default: {
                return PromotionCustomViewFullscreen.d(((PromotionCustomViewFullscreen)this.owner), ((View)arg));
            }
        }
    }
}
