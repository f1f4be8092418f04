/*
 * Static wrappers: one builds a credential-service Action from a Slice, and the other sets an
 * HttpEngine builder's storage path.
 */
package unnamed;

import android.app.slice.Slice;
import android.net.http.HttpEngine;
import android.service.credentials.Action;

public final class SliceHttpHelper {
    public static Action createAction(Slice slice) {
        return new Action(slice);
    }

    public static void applyStoragePath(HttpEngine.Builder builder, String str) {
        builder.setStoragePath(str);
    }
}
