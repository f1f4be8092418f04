/*
 * Static helpers that build a message by concatenation and throw it as an IllegalStateException,
 * IllegalArgumentException or ReflectionException, plus appendChar for joining two strings and a
 * char. An instance also serves as a FeatureManager callback that passes the enabled flag to
 * AppEventsManager$start$1.q. It is also a Function that passes an m5 to c3.x.
 */
package unnamed;

import co.ab180.airbridge.core.thirdparty.common.reflection.ReflectionException;

import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;

import androidx.arch.core.util.Function;

public final class ThrowHelpers implements Function, FeatureManager.Callback {

    /**
     * The order is prefix, then suffix, then c; for example ('!', "ab", "cd") gives "abcd!".
     */
    public static String appendChar(char c, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        String result = sb.append(suffix).append(c).toString();
        return result;
    }

    public static void throwIllegalState(Object object, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(object);
        throw new IllegalStateException(sb.toString().toString());
    }

    public static void throwIllegalArgument(String descr, Object src, Object dst) {
        StringBuilder objectBuilder = new StringBuilder(descr).append(src).append(dst);
        String errDescr = objectBuilder.toString();
        throw new IllegalArgumentException(errDescr.toString());
    }

    public static void throwReflection(Throwable exc) throws ReflectionException {
        throw new ReflectionException(exc);
    }

    @Override
    public final void onCompleted(final boolean enabled) {
        AppEventsManager$start$1.q(enabled);
    }

    @Override
    public final Object apply(final Object object) {
        return com.applovin.impl.c3.x((com.applovin.impl.m5) object);
    }
}
