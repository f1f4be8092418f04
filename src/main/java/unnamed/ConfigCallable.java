/*
 * Wraps a measurement config so that each call, for example on an executor, builds a new zzk from
 * the config's c field.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzk;

import java.util.concurrent.Callable;

public final class ConfigCallable implements Callable {
    public final zzc config;

    public ConfigCallable(zzc config) {
        this.config = config;
    }

    @Override  // java.util.concurrent.Callable
    public final Object call() {
        return new zzk(this.config.c);
    }
}
