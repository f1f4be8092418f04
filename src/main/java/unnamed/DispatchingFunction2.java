/*
 * Function1 that routes each call to one of three static handlers chosen by kind, passing the
 * captured target and the argument cast to that handler's types.
 */
package unnamed;

import com.galvivo.promotion.PromotionNetwork;
import com.galvivo.protocol.promotionv2.ReviewClick;
import com.galvivo.protocol.socialapi.AcaLoginMultiPrecheck;
import com.galvivo.social.HiveGraph;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DispatchingFunction2 implements Function1 {
    
    public final int kind;
    public final Object target;
    
    @Override
    public final Object invoke(Object input) {
        // Only 0 and 1 are matched explicitly; every other kind takes the default handler, which
        // expects a Short argument.
        switch (kind) {
            case 0: {
                return HiveGraph.u((Function2)target, (AcaLoginMultiPrecheck)input);
            }
            case 1: {
                return PromotionNetwork.k((Function1)target, (ReviewClick)input);
            }
            default: {
                return com.inmobi.media.df.a((com.inmobi.media.uf)target, (Short)input);
            }
        }
    }
    
    /**
     * Arguments come in the order target, then kind.
     */
    public DispatchingFunction2(Object obj, int i) {
        kind = i;
        target = obj;
    }
}
