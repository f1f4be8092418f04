/*
 * Holds an owner object. Through a, it reports whether debug logging is enabled for the tag taken
 * from the owner's zzgu field f.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.measurement.internal.zzgm;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzjs;

public final class MeasurementLogGate implements zzgm {
    public final Object owner;

    public MeasurementLogGate(zzic obj, zzjs source) {
        this.owner = obj;
    }

    /**
     * This only works with the zzic constructor; an owner set by the DataSource constructor fails
     * the cast. Level 3 is Android's Log.DEBUG.
     */
    public boolean a() {
        zzgu zzgu = ((zzic) this.owner).f;
        zzic.l(zzgu);
        return Log.isLoggable(zzgu.m(), 3);
    }

    public MeasurementLogGate(DataSource obj) {
        this.owner = obj;
    }
}
