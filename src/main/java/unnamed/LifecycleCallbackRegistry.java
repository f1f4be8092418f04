/*
 * Keeps LifecycleCallback objects under unique string tags and replays lifecycle events to them.
 * dispatchCreate marks the registry started and gives each callback its own sub-bundle of the
 * saved state. A callback added after that point gets its creation posted to the main looper
 * through CallbackCreateRunnable. dispatchSaveInstanceState stores each callback's state back
 * under its tag.
 */
package unnamed;

import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.common.zzg;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class LifecycleCallbackRegistry {
    @Nullable
    public Bundle savedBundle;
    public int started = 0;
    /**
     * Each tag is both the map key and the key of that callback's sub-bundle in saved state.
     */
    public final Map lifecycleCallbacks = Collections.synchronizedMap(new ArrayMap());

    public final void addCallback(String str, LifecycleCallback lifecycleCallback) {
        Map map = this.lifecycleCallbacks;
        // A duplicate tag goes to ValueCodec.throwIllegalArgument and never replaces the existing
        // callback.
        if (map.containsKey(str)) {
            ValueCodec.throwIllegalArgument(StringConcat.join("LifecycleCallback with tag ", str, " already added to this fragment.", new StringBuilder(str.length() + 59)));
            return;
        }
        map.put(str, lifecycleCallback);
        // Once dispatchCreate has run, a late callback has missed that loop, so its creation is
        // posted to the main looper instead.
        if (this.started > 0) {
            new zzg(Looper.getMainLooper()).post(new CallbackCreateRunnable(this, lifecycleCallback, str));
        }
    }

    public final void dispatchCreate(@Nullable Bundle bundle) {
        this.started = 1;
        this.savedBundle = bundle;
        // Each callback gets only the sub-bundle stored under its own tag, or null when no saved
        // state exists.
        for (Map.Entry entry : (Set<Map.Entry>) this.lifecycleCallbacks.entrySet()) {
            ((LifecycleCallback) entry.getValue()).onCreate(bundle != null ? bundle.getBundle((String) entry.getKey()) : null);
        }
    }

    public final void dispatchSaveInstanceState(Bundle bundle) {
        // A null bundle saves nothing. Otherwise each callback fills a fresh bundle that is stored
        // under its tag, the same key dispatchCreate reads.
        if (bundle != null) {
            for (Map.Entry entry : (Set<Map.Entry>) this.lifecycleCallbacks.entrySet()) {
                Bundle callbackState = new Bundle();
                ((LifecycleCallback) entry.getValue()).onSaveInstanceState(callbackState);
                bundle.putBundle((String) entry.getKey(), callbackState);
            }
        }
    }
}
