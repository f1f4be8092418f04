/*
 * Holds one shared zzxs, built once at class load from ConfigSource's instance.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzxs;

public final class DefaultConfigHolder {
    public static final zzxs DEFAULT_CONFIG = new zzxs(ConfigSource.instance.create());
}
