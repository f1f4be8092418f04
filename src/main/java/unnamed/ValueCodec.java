/*
 * Static helpers for level-code mapping, tag typing, small arithmetic, string building and
 * exception throwing. It also plays callback roles: apply encodes an EventPayload to bytes, get
 * supplies a new LinkedHashMap, and onCompleted forwards a feature flag.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

import kotlin.ranges.IntRange;

public final class ValueCodec implements Supplier, InstanceFactory, FeatureManager.Callback {
    /**
     * Maps 0 to 1, 1 to 2, 2 to 3 and 1000 to 4; any other input gives 0.
     */
    public static int toLevelCode(int i) {
        return (i == 0 ? 1 : i != 1 ? i != 2 ? i != 1000 ? 0 : 4 : 3 : 2);
    }

    public static int tagTypeOf(Object obj) {
        // Checks types in the order String, Boolean, Long, Double and tags them 2, 1, 3, 4;
        // StableValueComparator relies on these tags. A null input fails at obj.getClass() with a
        // NullPointerException, and other types are reported and get tag 0.
        if (obj instanceof String) {
            return 2;
        }
        if (obj instanceof Boolean) {
            return 1;
        }
        if (obj instanceof Long) {
            return 3;
        }
        if (obj instanceof Double) {
            return 4;
        }
        Diagnostics.reportError("invalid tag type: " + obj.getClass());
        return 0;
    }

    /**
     * Reverses toLevelCode for codes 1 to 4. Code 0 or any other code hits throw null, which
     * raises a NullPointerException.
     */
    public static int fromLevelCode(int i) {
        if (i == 1) {
            return 0;
        }
        if (i == 2) {
            return 1;
        }
        if (i == 3) {
            return 2;
        }
        if (i == 4) {
            return 1000;
        }
        throw null;
    }

    public static int scaledOffset(int i, int i2, int i3) {
        // Integer division truncates before the doubling, so (7, 2, 1) gives 3 + 3 + 1 = 7. An i2
        // of 0 throws ArithmeticException.
        int i4 = i / i2;
        return i4 + i4 + i3;
    }

    public static int endPlus(IntRange intRange, int i) {
        // For example, the range 0..9 with 1 gives 10.
        return intRange.getEndInclusive().intValue() + i;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // Returns the whole builder text, including anything that was already in sb.
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }

    public static String concat3(String prefix, String str, String str2) {
        return prefix + str + str2;
    }

    public static void throwNullPointer(String str) {
        throw new NullPointerException(str);
    }

    public static void throwIllegalArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    @Override
    public Object apply(Object obj) {
        EventPayload payload = (EventPayload) obj;
        // Forces a NullPointerException on a null payload before any encoding starts.
        payload.getClass();
        PayloadEncoder encoder = PayloadEncoders.DEFAULT;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            encoder.encode(payload, stream);
        } catch (IOException e) {
            // Writing to an in-memory stream; failures are ignored
        }
        return stream.toByteArray();
    }

    @Override
    public Object get() {
        // Each call returns a new empty map that keeps insertion order.
        return new LinkedHashMap();
    }

    @Override
    public void onCompleted(boolean z) {
        // Passes the flag unchanged to AppEventsManager$start$1.b.
        AppEventsManager$start$1.b(z);
    }
}
