/*
 * Runs a lookup on a held query object, publishes the answer into a shared AtomicReference and
 * wakes a thread waiting on that reference. Locking and notifying on the reference itself lets a
 * caller wait on it and read the value once woken.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class ResultSetterTask implements Runnable {
    public final AtomicReference resultReference;
    public final zzlj queryHolder;

    public ResultSetterTask(zzlj holder, AtomicReference atomicReference) {
        this.resultReference = atomicReference;
        // A null holder fails here with NullPointerException rather than later inside run.
        Objects.requireNonNull(holder);
        this.queryHolder = holder;
    }

    @Override
    public final void run() {
        AtomicReference atomicReference = this.resultReference;
        // Holding the reference's monitor is required for the notify below to be legal.
        synchronized (atomicReference) {
            try {
                zzic instance = (zzic) this.queryHolder.a;
                atomicReference.set(instance.d.q(instance.p().m(), zzfy.e0));
            } finally {
                // In finally so a waiter wakes even if the lookup throws, leaving the reference at
                // its previous value; notify wakes only one waiting thread.
                this.resultReference.notify();
            }
        }
    }
}
