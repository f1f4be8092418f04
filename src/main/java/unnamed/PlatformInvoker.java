/*
 * Function0 whose invoke returns P6.e() when kind is 0 and Platform.c() for any other kind.
 */
package unnamed;

import com.galvivo.core.Platform;
import com.inmobi.media.P6;

import kotlin.jvm.functions.Function0;

public final class PlatformInvoker implements Function0 {
    public final int kind;

    @Override
    public final Object invoke() {
        if (kind == 0) {
            return P6.e();
        }
        return Platform.c();
    }

    public PlatformInvoker(final int kind) {
        this.kind = kind;
    }
}
