/*
 * Deferred lookup chosen by kind. Kinds 0, 1 and 2 cast the target to a ServicesRegistry and
 * return ServiceProvider.z3, A1 or d3 of it. Any other kind treats the target as a
 * HandleInvocationsFromAdViewer.
 */
package unnamed;

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer;
import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import kotlin.jvm.functions.Function0;

public final class ServiceLookupFunction implements Function0 {
   public final int kind;
   public final Object target;

   public ServiceLookupFunction(final Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      Object target = this.target;
      switch(kind) {
         case 0:
            return ServiceProvider.z3((ServicesRegistry)target);
         case 1:
            return ServiceProvider.A1((ServicesRegistry)target);
         case 2:
            return ServiceProvider.d3((ServicesRegistry)target);
         // Kinds above 2 and negative kinds end here, so the target must then be a
         // HandleInvocationsFromAdViewer rather than a registry.
         default:
            return HandleInvocationsFromAdViewer.e((HandleInvocationsFromAdViewer)target);
      }
   }
}
