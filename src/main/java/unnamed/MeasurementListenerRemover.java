/*
 * Service call that, when performed, takes the proxy from the measurement service's h field,
 * passes it through Preconditions.i and then unregisters the stored event listener from it.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzcp;
import com.google.android.gms.internal.measurement.zzez;

import java.util.Objects;

public final class MeasurementListenerRemover extends ServiceCall {
    public final EventListenerStub listener;
    public final zzez measurementService;

    public MeasurementListenerRemover(zzez service, EventListenerStub eventListener) {
        super(service, true);
        this.listener = eventListener;
        // A null service is rejected with NullPointerException before it is stored in
        // measurementService.
        Objects.requireNonNull(service);
        this.measurementService = service;
    }

    @Override
    public final void perform() throws RemoteException {
        zzcp serviceProxy = this.measurementService.h;
        Preconditions.i(serviceProxy);
        // perform declares RemoteException, so a failed binder call propagates to whoever performs
        // this call.
        serviceProxy.unregisterOnMeasurementEventListener(this.listener);
    }
}
