/*
 * Function0 whose invoke returns one of six instances, chosen by the variant fixed at
 * construction. Variants 0 to 4 select their matching case, and any other value, negatives
 * included, falls to the default branch. For example, variant 3 returns SharedInstances.INSTANCE
 * and variant 7 returns the sharePhoto supplier's result.
 */
package unnamed;

import com.galvivo.DataStore;
import com.galvivo.IAPV4;
import com.galvivo.social.provider.SocialV4ProviderFacebook$sharePhoto$2;
import com.inmobi.media.G0;
import com.unity3d.services.core.di.ServiceProvider;

import kotlin.jvm.functions.Function0;

public final class DefaultInstanceProvider implements Function0 {
   public final int variant;

   public DefaultInstanceProvider(int variant) {
       this.variant = variant;
   }

   @Override
   public final Object invoke() {
       switch (this.variant) {
           case 0:
               return DataStore.a();
           case 1:
               return G0.a();
           case 2:
               return IAPV4.a();
           case 3:
               return SharedInstances.INSTANCE;
           case 4:
               return ServiceProvider.L0();
           default:
               return SocialV4ProviderFacebook$sharePhoto$2.a();
       }
   }
}
