/*
 * Supplies a boolean read from a measurement flag holder, boxed on each call, and offers a
 * null-or-empty string check; two separate shared instances are created.
 */
package unnamed;

import com.google.android.gms.internal.consent_sdk.zzqp;
import com.google.android.gms.internal.measurement.zzagy;
import com.google.android.gms.internal.measurement.zzagz;

public final class MeasurementFlagSupplier implements zzqp, Identifiable {
    public static final MeasurementFlagSupplier defaultInstance = new MeasurementFlagSupplier();
    public static final MeasurementFlagSupplier fallbackInstance = new MeasurementFlagSupplier();
    public static ControlHandle logger;

    public static boolean isNullOrEmpty(String value) {
        // Both null and "" give true, while a string of spaces gives false.
        return value == null || value.isEmpty();
    }

    @Override  // com.google.android.gms.internal.consent_sdk.zzqp
    public Object zza() {
        // new Boolean makes a fresh object on every call, so results should be compared with
        // equals, not ==.
        return new Boolean(((zzagz)zzagy.b.a.a).zza());
    }
}
