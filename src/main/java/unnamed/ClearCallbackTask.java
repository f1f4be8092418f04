/*
 * Runnable that, when run, gets a zznl from the service through a.n() and calls g() and then h()
 * on it. Only after that does u() receive a new MeasurementRequestTask. The task carries that
 * zznl, both strings, the result of w(false) and the receiver.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzcs;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zznl;

public final class ClearCallbackTask implements Runnable {

    public final zzcs receiver;
    public final String firstValue;
    public final String secondValue;
    public final AppMeasurementDynamiteService service;

    public ClearCallbackTask(AppMeasurementDynamiteService service, zzcs receiver, String firstValue, String secondValue) {
        this.receiver = receiver;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.service = service;
    }

    @Override
    public final void run() {
        zznl n = this.service.a.n();
        n.g();
        n.h();
        n.u(new MeasurementRequestTask(n, this.firstValue, this.secondValue, n.w(false), this.receiver));
    }
}
