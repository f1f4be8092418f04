/*
 * Function0 whose invoke returns the HiveUserCache instance for variant 0 and the ServiceProvider
 * Q1 result for any other variant chosen at construction.
 */
package unnamed;

import com.galvivo.social.HiveUserCache;
import com.unity3d.services.core.di.ServiceProvider;

import kotlin.jvm.functions.Function0;

public final class ProviderGetter implements Function0 {
   public final int variant;

   public ProviderGetter(int variant) {
       this.variant = variant;
   }

   @Override
   public final Object invoke() {
       switch (this.variant) {
           case 0:
               return HiveUserCache.a();
           default:
               return ServiceProvider.Q1();
       }
   }
}
