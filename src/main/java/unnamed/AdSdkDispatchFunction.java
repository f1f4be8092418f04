/*
 * Adapts one of three static calls to a one-argument Function1: kind picks the call, target
 * supplies the bound first argument and the invoked argument supplies the second.
 */
package unnamed;

import android.content.Context;

import com.inmobi.ads.InMobiNative;
import com.inmobi.media.Hd;
import com.inmobi.sdk.InMobiSdk;
import com.unity3d.ads.adplayer.WebViewAdPlayer;

import kotlin.jvm.functions.Function1;

public final class AdSdkDispatchFunction implements Function1 {

    public final int kind;
    public final Object target;

    public AdSdkDispatchFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return Hd.d((Hd) this.target, (InMobiNative) obj);
            case 1:
                return InMobiSdk.a((Context) this.target, (String) obj);
            // Any kind other than 0 or 1 falls here, and the argument is cast to a Throwable.
            default:
                return WebViewAdPlayer.b((WebViewAdPlayer) this.target, (Throwable) obj);
        }
    }
}
