/*
 * Runnable that stores a kind code and two arguments and, when run, casts them and passes them to
 * one of five static calls. Kinds 0 to 3 pick fixed targets, and every other kind reaches the last
 * call, which takes a com.applovin.impl.v0 and an Activity. Nothing is checked at construction.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import androidx.room.QueryInterceptorDatabase;

import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener;
import com.applovin.sdk.AppLovinAd;
import com.facebook.appevents.codeless.CodelessLoggingEventListener;

import java.io.File;

public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    public DeferredActionRunnable(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object second = this.secondArg;
        Object first = this.firstArg;
        // The argument types must match the kind given at construction, and a mismatch only throws
        // ClassCastException when run, not when built.
        switch (kind) {
            case 0:
                AppLovinAdapterAdViewListener.a((AppLovinAdapterAdViewListener) first, (AppLovinAd) second);
                return;
            case 1:
                // Kind 1 is the only case that swaps positions: the String stored first is passed
                // second, after the Bundle.
                String value = (String) first;
                CodelessLoggingEventListener.a((Bundle) second, value);
                return;
            case 2:
                QueryInterceptorDatabase.a((QueryInterceptorDatabase) first, (String) second);
                return;
            case 3:
                com.vungle.ads.internal.session.b.a((File) first, (String) second);
                return;
            default:
                com.applovin.impl.v0.c((com.applovin.impl.v0) first, (Activity) second);
                return;
        }
    }
}
