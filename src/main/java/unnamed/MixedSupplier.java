/*
 * Turns one of six static calls into a no-argument Function0: kind chooses the call and target is
 * cast to that call's single parameter type.
 */
package unnamed;

import android.content.Context;

import com.galvivo.ui.HiveUiActivity;
import com.inmobi.media.N0;
import com.inmobi.media.Rk;
import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import kotlin.jvm.functions.Function0;

public final class MixedSupplier implements Function0 {

    public final int kind;
    public final Object target;

    public MixedSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return HiveUiActivity.r((HiveUiActivity) this.target);
            case 1:
                return N0.a((N0) this.target);
            case 2:
                return Rk.n((Rk) this.target);
            case 3:
                return ServiceProvider.B2((ServicesRegistry) this.target);
            case 4:
                return com.inmobi.media.r.a((Context) this.target);
            // Every kind above 4 or below 0 lands here and needs a t2 target; a target of the
            // wrong type for its kind fails with a ClassCastException.
            default:
                return com.inmobi.media.t2.e((com.inmobi.media.t2) this.target);
        }
    }
}
