/*
 * Runnable that passes a stored timestamp to the host's zzd through j and then sets e on the given
 * zzmb to null.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzd;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzmb;

import java.util.Objects;

public final class TimestampedClearTask implements Runnable {
    public final long timestamp;
    public final zzmb owner;

    public TimestampedClearTask(zzmb zzmbInstance, long j) {
        this.timestamp = j;
        // A null owner fails here, when the task is built, and not later when it runs on some
        // other thread.
        Objects.requireNonNull(zzmbInstance);
        this.owner = zzmbInstance;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzmb owner = this.owner;
        zzd reporter = ((zzic) owner.a).n;
        zzic.i(reporter);
        reporter.j(this.timestamp);
        owner.e = null;
    }
}
