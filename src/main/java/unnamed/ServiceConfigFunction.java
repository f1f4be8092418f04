/*
 * Deferred lookup over a services registry. On each invoke, kind 0 returns ServiceProvider.x1 of
 * the registry and any other kind returns ServiceProvider.I of it.
 */
package unnamed;

import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import kotlin.jvm.functions.Function0;

public final class ServiceConfigFunction implements Function0 {
   public final int kind;
   public final ServicesRegistry registry;

   public ServiceConfigFunction(final ServicesRegistry registry, int kind) {
      this.kind = kind;
      this.registry = registry;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      ServicesRegistry registry = this.registry;
      switch(kind) {
         case 0:
            return ServiceProvider.x1(registry);
         // Every kind except 0 takes this branch, including negative values.
         default:
            return ServiceProvider.I(registry);
      }
   }
}
