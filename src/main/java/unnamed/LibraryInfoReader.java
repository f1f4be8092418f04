/*
 * Reads a JSON object describing a native library into a NativeLibraryBuildId. It also holds small
 * throw helpers and serves as a FeatureManager callback. parse consumes the whole object, keeps
 * the three known string fields and skips the others. It then requires all three fields before it
 * builds the result.
 */
package unnamed;

import android.util.JsonReader;

import com.facebook.appevents.AppEventsManager$start$1;
import com.facebook.internal.FeatureManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class LibraryInfoReader implements JsonParsers.ObjectParser, FeatureManager.Callback {
    /**
     * Builds the message by appending obj to str, so (7, "Unsupported size: ") gives "Unsupported
     * size: 7".
     */
    public static void throwSecurityException(Object obj, String str) throws GeneralSecurityException {
        throw new GeneralSecurityException(str + obj);
    }

    /**
     * Wraps th as the cause of an unchecked IllegalStateException with the given message.
     */
    public static void throwIllegalState(String str, Throwable th) {
        throw new IllegalStateException(str, th);
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        String str2 = null;
        String str3 = null;
        String str4 = null;
        // If a name repeats, the last value read wins.
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            // Forces a NullPointerException on a null name before the switch uses it.
            nextName.getClass();
            switch (nextName) {
                case "arch":
                    String nextString = jsonReader.nextString();
                    if (nextString != null) {
                        str4 = nextString;
                        break;
                    } else {
                        ValueCodec.throwNullPointer("Null arch");
                        return null;
                    }
                case "libraryName":
                    String nextString2 = jsonReader.nextString();
                    if (nextString2 != null) {
                        str2 = nextString2;
                        break;
                    } else {
                        ValueCodec.throwNullPointer("Null libraryName");
                        return null;
                    }
                case "buildId":
                    String nextString3 = jsonReader.nextString();
                    if (nextString3 != null) {
                        str3 = nextString3;
                        break;
                    } else {
                        ValueCodec.throwNullPointer("Null buildId");
                        return null;
                    }
                // The values of unknown names are skipped so the reader stays positioned at the
                // next name.
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Each missing field is listed after the prefix; with arch and buildId missing the list is
        // " arch buildId". The message goes to ThrowUtils.throwIllegalState, and null is returned
        // only if that call comes back.
        if (str4 == null || str2 == null || str3 == null) {
            StringBuilder sb = new StringBuilder();
            if (str4 == null) {
                sb.append(" arch");
            }
            if (str2 == null) {
                sb.append(" libraryName");
            }
            if (str3 == null) {
                sb.append(" buildId");
            }
            ThrowUtils.throwIllegalState(NoticeMessageNullCheck.concat("Missing required properties:", sb));
            return null;
        }
        // Arguments go in the order arch, libraryName, buildId, which matches the locals str4,
        // str2, str3.
        return new NativeLibraryBuildId(str4, str2, str3);
    }

    @Override
    public void onCompleted(boolean z) {
        AppEventsManager$start$1.i(z);
    }
}
