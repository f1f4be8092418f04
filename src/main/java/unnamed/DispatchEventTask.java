/*
 * Runnable that holds four loosely typed arguments and, when run, forwards them to one of two
 * AppLovin calls picked by mode. Mode 0 calls g1.d with an adview.a, an Activity and a Uri. Any
 * other mode calls j.a with a j.b and two Strings.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

public final class DispatchEventTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object adView;
    public final Object activity;
    public final Comparable uri;

    /**
     * Callers must pass values whose runtime types match the chosen mode, since run casts them
     * without checking.
     */
    public DispatchEventTask(Object target, Object adView, Object activity, Comparable uri, int mode) {
        this.mode = mode;
        this.target = target;
        this.adView = adView;
        this.activity = activity;
        this.uri = uri;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        Comparable uri = this.uri;
        Object activity = this.activity;
        Object adView = this.adView;
        Object target = this.target;
        switch (mode) {
            case 0:
                com.applovin.impl.g1.d((com.applovin.impl.g1) target, (com.applovin.impl.adview.a) adView, (Activity) activity, (Uri) uri);
                return;
            default:
                com.applovin.impl.j.a((com.applovin.impl.j) target, (com.applovin.impl.j.b) adView, (String) activity, (String) uri);
                return;
        }
    }
}
