/*
 * Callable that, on call, invokes V on the owner's zzpg service, passes that service's storage to
 * zzpg.T, then returns the storage's readValue for the key given at construction.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzjd;
import com.google.android.gms.measurement.internal.zzpg;

import java.util.concurrent.Callable;

public final class StorageReadCallable implements Callable {
   public final String key;
   public final zzjd owner;

   public StorageReadCallable(final zzjd owner, final String key) {
      this.key = key;
      this.owner = owner;
   }

   @Override
   public final Object call() throws Exception {
      zzpg service = this.owner.a;
      service.V();
      StorageDao storage = service.c;
      zzpg.T(storage);
      return storage.readValue(this.key);
   }
}
