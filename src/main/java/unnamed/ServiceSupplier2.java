/*
 * Lazy Kotlin supplier. Each invoke calls the static factory chosen by kind at construction and
 * returns its result, so nothing is fetched until invoke is called.
 */
package unnamed;

import com.inmobi.media.Ej;
import com.inmobi.media.O6;
import com.inmobi.media.Ti;
import com.unity3d.services.core.di.ServiceProvider;

import kotlin.jvm.functions.Function0;

// Supplies one of several service instances selected by kind.
public final class ServiceSupplier2 implements Function0 {
    public final int kind;

    public ServiceSupplier2(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 pick a specific factory. Any other value uses com.inmobi.media.am.a().
        switch (this.kind) {
            default: {
                return com.inmobi.media.am.a();
            }
            case 0: {
                return Ej.C();
            }
            case 1: {
                return O6.a();
            }
            case 2: {
                return ServiceProvider.x0();
            }
            case 3: {
                return Ti.a();
            }
        }
    }
}
