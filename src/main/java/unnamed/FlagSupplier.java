/*
 * When invoked, returns a value taken from one of three sources, chosen by a variant fixed at
 * construction.
 */
package unnamed;

import com.galvivo.core.Logger;
import com.inmobi.media.Ol;

import kotlin.jvm.functions.Function0;

/**
 * Supplies the value of the source selected by the variant.
 */
 public final class FlagSupplier implements Function0 {
    public final int variant;

    public FlagSupplier(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke() {
        // Variant 0 boxes Logger.a(), 1 returns Ol.d() unchanged, and any other variant boxes
        // pi.c().
        switch (this.variant) {
            case 0:
                return Boolean.valueOf(Logger.a());
            case 1:
                return Ol.d();
            default:
                return Boolean.valueOf(com.inmobi.media.pi.c());
        }
    }
}
