/*
 * Runnable that computes a value from the service object held by its owner and stores it in a
 * shared AtomicReference, then wakes one thread waiting on that same reference.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicResultSetter implements Runnable {
    public final AtomicReference result;
    public final zzlj owner;

    public AtomicResultSetter(zzlj owner, AtomicReference result) {
        this.result = result;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The caller must wait on this same reference object, because notify only wakes threads
        // waiting on the monitor held here.
        synchronized (this.result) {
            try {
                zzic service = (zzic) this.owner.a;
                this.result.set(service.d.p(service.p().m(), zzfy.d0));
            } finally {
                // notify sits in finally, so a waiting thread is still woken when computing the
                // value throws; the reference then keeps its earlier value.
                this.result.notify();
            }
        }
    }
}
