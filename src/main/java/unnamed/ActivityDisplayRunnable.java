/*
 * Packs one of two deferred calls into a Runnable: the kind given at construction picks the static
 * method that run() calls, and target and value are cast to that method's parameter types.
 */
package unnamed;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public final class ActivityDisplayRunnable implements Runnable {

    /**
     * Zero selects the mediation call with an Activity; any other value selects the
     * display-listener call with an AppLovinAd.
     */
    public final int kind;
    public final Object target;
    public final Object value;

    public ActivityDisplayRunnable(int i, Object targetObject, Object valueObject) {
        this.kind = i;
        this.target = targetObject;
        this.value = valueObject;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object valueObject = this.value;
        Object targetObject = this.target;
        switch (i) {
            case 0:
                com.applovin.impl.mediation.h.c((com.applovin.impl.mediation.h) targetObject, (Activity) valueObject);
                return;
            default:
                com.applovin.impl.x2.t((AppLovinAdDisplayListener) targetObject, (AppLovinAd) valueObject);
                return;
        }
    }
}
