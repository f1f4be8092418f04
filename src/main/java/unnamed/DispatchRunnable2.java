/*
 * Runnable that packs one of five deferred calls into a kind code plus a target and an argument,
 * so one class can be posted wherever a Runnable is accepted. run casts both objects to the types
 * its kind expects and makes that call. Kinds 0 to 3 are listed explicitly, and every other value
 * goes to the AppLovin branch.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.media3.common.util.NetworkTypeObserver;

import com.facebook.appevents.aam.MetadataViewObserver;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.promotion.PromotionImpl;

import kotlin.Unit;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The caller must pair kind with matching target and argument types; a mismatch shows up only
     * as a ClassCastException when run executes.
     */
    public DispatchRunnable2(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        final Object target = this.target;
        switch (kind) {
            case 0:
                MetadataViewObserver.a((View) target, (MetadataViewObserver) argument);
                break;
            case 1:
                NetworkTypeObserver.a((NetworkTypeObserver) target, (NetworkTypeObserver.Listener) argument);
                break;
            // Kind 2 dispatches the ElapsedTime argument through the EventHandler target, with
            // Unit as the second value.
            case 2:
                ((EventHandler) target).dispatch((ElapsedTime) argument, Unit.INSTANCE);
                break;
            case 3:
                PromotionImpl.t((Promotion.PromotionBannerInfoListener) target, (ResultAPI) argument);
                break;
            // Negative kinds and kinds above 3 all end here, so they need a q3 target and a
            // Context argument.
            default:
                com.applovin.impl.q3.b((com.applovin.impl.q3) target, (Context) argument);
        }

    }
}
