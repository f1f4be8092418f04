/*
 * Function1 that holds two captured objects and forwards each invoke call to a static method
 * chosen by kind. Kind 0 passes both objects and the Boolean argument to HbrwActivityHelper.b; any
 * other kind passes them with the InMobiNative argument to Hd.a.
 */
package unnamed;

import com.veldevik.app.HbrwActivityHelper;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiNative;
import com.inmobi.media.Hd;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Function1Dispatcher implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public Function1Dispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                // The argument is cast to Boolean, so a non-Boolean input throws
                // ClassCastException.
                return HbrwActivityHelper.b((Function0) first, (Function0) second, (Boolean) o);
            default:
                return Hd.a((Hd) first, (AdMetaInfo) second, (InMobiNative) o);
        }
    }
}
