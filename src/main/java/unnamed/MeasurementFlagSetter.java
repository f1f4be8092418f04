/*
 * Runnable that, when run, passes the stored Boolean together with true to x on the captured zzlj,
 * so the call happens on whatever thread runs it.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzlj;

public final class MeasurementFlagSetter implements Runnable {

    public final Boolean value;
    public final zzlj measurementService;

    public MeasurementFlagSetter(zzlj measurementService, Boolean value) {
        this.value = value;
        this.measurementService = measurementService;
    }

    @Override
    public final void run() {
        Boolean value = this.value;
        measurementService.x(value, true);
    }
}
