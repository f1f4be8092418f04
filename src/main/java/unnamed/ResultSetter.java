/*
 * Runnable that computes a value from the service, stores it in a shared AtomicReference, and
 * wakes one thread waiting on that reference.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class ResultSetter implements Runnable {
      public final AtomicReference result;
      public final zzlj service;

      public ResultSetter(zzlj service, AtomicReference result) {
        this.result = result;
        // A null service fails when the object is built, not later when run is called.
        Objects.requireNonNull(service);
        this.service = service;
      }

      /**
       * Stores the looked-up value in the result and wakes up waiting threads.
       */
      @Override
      public final void run() {
        // Holding the reference's monitor is required for notify, and a waiter that calls wait on
        // the same object sees the stored value.
        synchronized (this.result) {
          try {
            zzic ic = (zzic) service.a;
            this.result.set(ic.d.r(ic.p().m(), zzfy.a0));
          } finally {
            this.result.notify();
          }
        }
      }
}
