/*
 * One Function1 class that stands in for four lambdas. kind chooses which static handler receives
 * the captured target and the argument. The target and argument must have the types that the
 * chosen case casts them to.
 */
package unnamed;

import android.location.Location;

import com.veldevik.os.HbrwLocation;
import com.galvivo.auth.MaintenanceDialog;
import com.galvivo.promotion.PromotionImpl$internalShowPromotion$11$1$onCreate$3;
import com.galvivo.promotion.ui.PromotionView;
import com.galvivo.protocol.promotionv2.NewsLogClickBanner;
import com.galvivo.protocol.socialapi.UserEx;
import com.galvivo.social.HiveGraph;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class DispatchingFunction implements Function1 {
    
    public final int kind;
    public final Object target;
    
    @Override
    public final Object invoke(Object p) {
        // Kinds 0, 1 and 2 have their own cases. Every other value, negatives included, falls to
        // the default, so a wrong kind surfaces as a ClassCastException rather than as an error
        // about the kind.
        switch (kind) {
            case 0: {
                return HbrwLocation.a((HbrwLocation)target, (Location)p);
            }
            case 1: {
                return HiveGraph.v((Function3)target, (UserEx)p);
            }
            case 2: {
                return MaintenanceDialog.m((MaintenanceDialog)target, (Integer)p);
            }
            default: {
                return PromotionImpl$internalShowPromotion$11$1$onCreate$3.a((PromotionView.WebViewInfo)target, (NewsLogClickBanner)p);
            }
        }
    }
    
    /**
     * Arguments come in the order target, then kind.
     */
    public DispatchingFunction(Object obj, int i) {
        kind = i;
        target = obj;
    }
}
