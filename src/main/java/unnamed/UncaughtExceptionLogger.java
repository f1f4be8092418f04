/*
 * Uncaught-exception handler bound to a thread name. It takes a logger from the owner, passes it
 * to zzic.l, then hands the thread name and the throwable to log.f.b. Because the method is
 * synchronized, concurrent calls on one handler run one at a time.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzhz;
import com.google.android.gms.measurement.internal.zzic;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
   public final zzhz owner;
   public final String threadName;

   public UncaughtExceptionLogger(final zzhz owner, final String threadName) {
      this.owner = owner;
      this.threadName = threadName;
   }

   @Override
   public final synchronized void uncaughtException(final Thread thread, final Throwable throwable) {
      zzgu log = ((zzic)this.owner.a).f;
      zzic.l(log);
      log.f.b(this.threadName, throwable);
   }
}
