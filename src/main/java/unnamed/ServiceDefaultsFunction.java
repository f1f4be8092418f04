/*
 * Deferred lookup over a services registry. On each invoke, kind 0 returns ServiceProvider.Q2 of
 * the registry and any other kind returns ServiceProvider.d1 of it.
 */
package unnamed;

import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import kotlin.jvm.functions.Function0;

public final class ServiceDefaultsFunction implements Function0 {
   public final int kind;
   public final ServicesRegistry registry;

   public ServiceDefaultsFunction(final ServicesRegistry registry, int kind) {
      this.kind = kind;
      this.registry = registry;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      ServicesRegistry registry = this.registry;
      switch(kind) {
         case 0:
            return ServiceProvider.Q2(registry);
         // Every kind except 0 takes this branch, including negative values.
         default:
            return ServiceProvider.d1(registry);
      }
   }
}
