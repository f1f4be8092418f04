/*
 * Casts each argument to String and returns Fh.a applied to it; a non-String argument throws
 * ClassCastException.
 */
package unnamed;

import com.inmobi.media.Fh;

import kotlin.jvm.functions.Function1;

public final class StringMapper implements Function1 {
    @Override
    public final Object invoke(Object it) {
        return Fh.a((String) it);
    }
}
