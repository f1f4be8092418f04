/*
 * One-argument function whose kind chooses the static call that receives both the stored target
 * and the argument, each cast to that call's parameter type. Kind 0 expects a Throwable argument
 * and kind 1 expects a ResultAPI. Every other kind treats the target as a View and the argument as
 * Mj.
 */
package unnamed;

import android.view.View;

import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.authv4.helper.AuthV4HelperPlayGames$showLeaderboard$1;
import com.inmobi.media.Mj;
import com.inmobi.media.Up;
import com.unity3d.ads.core.domain.events.AdRevenueObserver;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction12 implements Function1 {
    public final int kind;
    public final Object target;

    public DispatchFunction12(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                return AdRevenueObserver.a((AdRevenueObserver) target, (Throwable) value);
            case 1:
                return AuthV4HelperPlayGames$showLeaderboard$1.a((AuthV4.Helper.AuthV4HelperListener) target, (ResultAPI) value);
            default:
                return Up.b((View) target, (Mj) value);
        }
    }
}
