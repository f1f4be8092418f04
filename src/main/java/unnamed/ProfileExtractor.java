/*
 * Stateless Function, shared through INSTANCE, that casts its argument to zzoh and returns that
 * object's field g.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzoh;

import java.util.function.Function;

public final class ProfileExtractor implements Function {
    public static final ProfileExtractor INSTANCE = new ProfileExtractor();

    @Override
    public final Object apply(Object obj) {
        return ((zzoh) obj).g;
    }
}
