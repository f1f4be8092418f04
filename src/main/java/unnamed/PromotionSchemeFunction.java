/*
 * Function1 whose case number, fixed at construction, picks the test applied to its argument. Case
 * 0 passes a Scheme to PromotionImpl.C, and any other value passes Resources to
 * SystemBarStyle.Companion.b. The result comes back boxed as a Boolean.
 */
package unnamed;

import android.content.res.Resources;

import androidx.activity.SystemBarStyle;

import com.galvivo.core.Scheme;
import com.galvivo.promotion.PromotionImpl;

import kotlin.jvm.functions.Function1;

public final class PromotionSchemeFunction implements Function1 {
    public final int caseId;

    public PromotionSchemeFunction(int i) {
        this.caseId = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.caseId) {
            case 0:
                return Boolean.valueOf(PromotionImpl.C((Scheme) obj));
            default:
                return Boolean.valueOf(((SystemBarStyle.Companion) null).b((Resources) obj));
        }
    }
}
