/*
 * Lazily supplies one of four services, chosen by the index fixed at construction, each time
 * invoke is called.
 */
package unnamed;

import com.galvivo.core.Platform;
import com.galvivo.module.googlecredentialsignin.HiveModuleGoogleCredentialSignIn;
import com.inmobi.media.P6;
import com.unity3d.services.core.di.ServiceProvider;

import kotlin.jvm.functions.Function0;

public final class ServiceSupplier implements Function0 {
    public final int index;

    public ServiceSupplier(int index) {
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return HiveModuleGoogleCredentialSignIn.b();
            case 1:
                return P6.c();
            case 2:
                return Platform.b();
            // Any index other than 0, 1 or 2, negatives included, falls to this provider.
            default:
                return ServiceProvider.G0();
        }
    }
}
