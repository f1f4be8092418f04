/*
 * Function1 that dispatches on kind. Kind 0 casts the target to a Function2 and the argument to a
 * UserModify and calls HiveGraph.d. Any other kind casts the target to a UserEngagementCoupon and
 * the argument to a ConsumeCoupon and calls UserEngagementCoupon.a. The result of the chosen call
 * is returned.
 */
package unnamed;

import com.galvivo.protocol.socialapi.UserModify;
import com.galvivo.protocol.userengagement.ConsumeCoupon;
import com.galvivo.social.HiveGraph;
import com.galvivo.userengagement.UserEngagementCoupon;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class HiveApiFunction1 implements Function1 {
    public final Object target;
    public final int kind;

    public HiveApiFunction1(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        Object payload = this.target;
        switch (kind) {
            case 0:
                return HiveGraph.d((Function2) payload, (UserModify) o);
            default:
                return UserEngagementCoupon.a((UserEngagementCoupon) payload, (ConsumeCoupon) o);
        }
    }
}
