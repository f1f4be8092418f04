/*
 * A single Function1 class serving two callbacks, picked by kind: 0 passes the argument as an
 * Activity to HbrwNaverGame.a, and any other value passes it as a DeferredMatch to
 * UserEngagement.a, returning that result.
 */
package unnamed;

import android.app.Activity;

import com.veldevik.naver.HbrwNaverGame;
import com.galvivo.protocol.promotionv2.DeferredMatch;
import com.galvivo.userengagement.UserEngagement;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction implements Function1 {
    public final int kind;

    public DispatchFunction(int kind) {
        this.kind = kind;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        // Every kind other than 0, negatives included, takes the default branch, and the argument
        // must have that branch's type or the cast fails.
        switch(this.kind) {
            case 0: {
                return HbrwNaverGame.a(((Activity)arg));
            }
            default: {
                return UserEngagement.a(((DeferredMatch)arg));
            }
        }
    }
}
