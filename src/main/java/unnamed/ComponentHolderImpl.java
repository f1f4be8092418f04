/*
 * Runs work on the g member of the held component: the member is first passed to zzic.l, then its
 * g() method is called.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzhz;
import com.google.android.gms.measurement.internal.zzic;

public class ComponentHolderImpl extends ComponentHolder {
   public ComponentHolderImpl(zzic measurement) {
      super(measurement);
   }

   @Override
   public final void perform() {
      zzhz service = ((zzic)this.component).g;
      zzic.l(service);
      service.g();
   }
}
