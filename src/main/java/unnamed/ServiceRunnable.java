/*
 * Runnable that walks from its MeasurementTask to the parent's ComponentHolder, takes the g field
 * of the holder's zzic service, passes it to zzic.l and then hands its p method a new
 * ComponentRunnable for that holder.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzhz;
import com.google.android.gms.measurement.internal.zzic;

public final class ServiceRunnable implements Runnable {
    public final MeasurementTask owner;

    public ServiceRunnable(MeasurementTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MeasurementTask task = this.owner;
        ComponentHolder holder = task.parent.component;
        zzhz scheduler = ((zzic) holder.service).g;
        zzic.l(scheduler);
        scheduler.p(new ComponentRunnable(holder, 0));
    }
}
