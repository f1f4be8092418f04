/*
 * Kotlin supplier whose invoke returns If.i() on each call.
 */
package unnamed;

import com.inmobi.media.If;

import kotlin.jvm.functions.Function0;

public final class InstanceSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return If.i();
    }
}
