/*
 * Adapts a two-argument Kotlin function by casting its arguments to a Bundle and a String, passing
 * them to zd.a and returning that result.
 */
package unnamed;

import android.os.Bundle;

import kotlin.jvm.functions.Function2;

public final class BundleStringFunction implements Function2 {
    @Override
    public final Object invoke(Object object, Object object2) {
        return (com.inmobi.media.zd.a((Bundle) object, (String) object2));
    }
}
