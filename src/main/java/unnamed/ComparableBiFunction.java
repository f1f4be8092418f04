/*
 * Adapts f_2.h to a BiFunction by casting both arguments to Comparable and returning its result;
 * non-Comparable arguments throw ClassCastException.
 */
package unnamed;

import java.util.function.BiFunction;

public final class ComparableBiFunction implements BiFunction {
    @Override
    public final Object apply(Object obj, Object obj2) {
        return com.mbridge.msdk.config.component.common.express.operator.f_2.h((Comparable) obj, (Comparable) obj2);
    }
}
