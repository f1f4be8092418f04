/*
 * Function0 that defers one of two calls: kind 0 passes an InMobiBanner and a byte array to
 * InMobiBanner.a, and any other kind passes a UnityAdsModule and a ServicesRegistry to
 * ServiceProvider.A2, returning the result.
 */
package unnamed;

import com.inmobi.ads.InMobiBanner;
import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;
import com.unity3d.services.core.di.UnityAdsModule;

import kotlin.jvm.functions.Function0;

public final class ServiceInitializer implements Function0 {
    public final int kind;
    public final Object target;
    public final Object arg;

    public ServiceInitializer(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> InMobiBanner.a((InMobiBanner) target, (byte[]) arg);
            default -> ServiceProvider.A2((UnityAdsModule) target, (ServicesRegistry) arg);
        };
    }
}
