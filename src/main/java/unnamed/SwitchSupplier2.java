/*
 * Function0 whose kind picks the supplier: 0 calls If.d(), 1 calls NetworkObserver.c(), and any
 * other value calls com.inmobi.media.e.a(), returning the result.
 */
package unnamed;

import com.galvivo.core.NetworkObserver;
import com.inmobi.media.If;

import kotlin.jvm.functions.Function0;

public final class SwitchSupplier2 implements Function0 {
    public final int kind;

    public SwitchSupplier2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> If.d();
            case 1 -> NetworkObserver.c();
            default -> com.inmobi.media.e.a();
        };
    }
}
