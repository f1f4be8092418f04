/*
 * Runs one of two tasks, chosen by the constructor used. Kind 0 installs an event interceptor on
 * the service's zzlj and refuses to replace a different one already set. Kind 1 times out a
 * pending request: if its id is still registered with the controller, it is removed, failed with a
 * timeout error and reported through onRequestRemoved.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.cloudmessaging.zzt;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzjp;
import com.google.android.gms.measurement.internal.zzlj;

public final class InterceptOrTimeoutRunnable implements Runnable {

    public final int kind;
    public final Object value;
    public final Object owner;

    public InterceptOrTimeoutRunnable(AppMeasurementDynamiteService appMeasurementDynamiteService, InterceptorAdapter interceptor) {
        this.kind = 0;
        this.value = interceptor;
        this.owner = appMeasurementDynamiteService;
    }

    /**
     * Here the roles swap: value holds the controller and owner holds the request, and run() reads
     * them that way.
     */
    public InterceptOrTimeoutRunnable(BindingController bindingController, PendingRequest pendingRequest) {
        this.kind = 1;
        this.value = bindingController;
        this.owner = pendingRequest;
    }

    @Override
    public final void run() {
        zzjp current;
        switch (this.kind) {
            case 0:
                zzlj scion = ((AppMeasurementDynamiteService) this.owner).a.m;
                zzic.k(scion);
                InterceptorAdapter interceptor = (InterceptorAdapter) this.value;
                scion.g();
                scion.h();
                current = scion.d;
                // Setting the same interceptor again is allowed; a different one is accepted only
                // while none is set, otherwise Preconditions.l is given a false condition.
                if (interceptor != current) {
                    Preconditions.l(current == null, "EventInterceptor already set.");
                }
                scion.d = interceptor;
                return;
            default:
                PendingRequest request = (PendingRequest) this.owner;
                BindingController controller = (BindingController) this.value;
                int requestId = request.id;
                // Holding the controller's lock keeps the lookup and the removal together; if the
                // request is already gone, the timeout does nothing.
                synchronized (controller) {
                    PendingRequest pending = (PendingRequest) controller.pendingRequests.get(requestId);
                    if (pending != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        controller.pendingRequests.remove(requestId);
                        pending.fail(new zzt("Timed out waiting for response", null));
                        controller.onRequestRemoved();
                    }
                }
                return;
        }
    }
}
