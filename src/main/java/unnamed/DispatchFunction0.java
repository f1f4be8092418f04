/*
 * Zero-argument function that chooses one of four static calls by kind and returns that call's
 * result, casting the stored payload to the type the call takes. Kinds 0, 1 and 2 each map to a
 * fixed call, and any other value reaches the ServicesRegistry call. A payload whose type does not
 * match its kind throws ClassCastException when invoked.
 */
package unnamed;

import com.veldevik.ads.admob.AdMobAppOpenAdUnit;
import com.inmobi.media.Oa;
import com.inmobi.media.Rk;
import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import kotlin.jvm.functions.Function0;

public final class DispatchFunction0 implements Function0 {
    public final int kind;
    public final Object payload;

    public DispatchFunction0(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                return AdMobAppOpenAdUnit.c((AdMobAppOpenAdUnit) payload);
            case 1:
                return Oa.a((Oa) payload, "IncompleteLogFinalizer");
            case 2:
                return Rk.p((Rk) payload);
            default:
                return ServiceProvider.U1((ServicesRegistry) payload);
        }
    }
}
