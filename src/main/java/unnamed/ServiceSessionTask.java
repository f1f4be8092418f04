/*
 * Task that, when executed, takes the zzlj held by the service's app object and starts a new plain
 * Thread running a kind-1 MeasurementRunnable on it, so that work runs off the task's own thread.
 */
package unnamed;

import androidx.annotation.WorkerThread;

import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;

import java.util.Objects;

public final class ServiceSessionTask extends AbstractTask {

    public final zzlj service;

    public ServiceSessionTask(zzlj service, MeasurementComponent object) {
        super(object);
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override
    @WorkerThread
    public final void execute() {
        zzic app = (zzic) service.a;
        zzlj measurement = app.m;
        zzic.k(measurement);
        Runnable task = new MeasurementRunnable(measurement, 1);
        new Thread(task).start();
    }
}
