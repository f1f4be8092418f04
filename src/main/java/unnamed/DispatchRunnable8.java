/*
 * Runnable that packs several unrelated deferred calls into one class: kind selects which method
 * receives target, which must be of the type that branch casts to.
 */
package unnamed;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderVk;
import com.inmobi.media.Pm;

public final class DispatchRunnable8 implements Runnable {
    public final int kind;

    public final Object target;

    public DispatchRunnable8(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {

        // Kinds 0 to 5 have their own branch; any other kind casts target to com.applovin.impl.t3,
        // so a mismatched kind and target throws ClassCastException.
        switch (kind) {
            case 0 -> AuthV4ProviderVk.d((AuthV4ProviderAdapter.ProviderFriendsListener) target);
            case 1 -> MaxFullscreenAdImpl.l((MaxFullscreenAdImpl) target);
            case 2 -> Pm.a((Pm) target);
            case 3 -> ((com.mbridge.msdk.config.component.common.network.retry.c) target).b();
            case 4 -> com.applovin.impl.f2.F((com.applovin.impl.f2) target);
            case 5 -> com.inmobi.media.n1.b((com.inmobi.media.n1) target);
            default -> ((com.applovin.impl.t3) target).h();
        };
    }
}
