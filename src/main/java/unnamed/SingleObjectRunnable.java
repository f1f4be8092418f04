/*
 * Runnable holding one target and a kind code. When run, it casts the target and passes it to one
 * of four static calls. Kinds 0 to 2 select fixed targets, and any other kind reaches
 * UserEngagement.b.
 */
package unnamed;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galvivo.userengagement.UserEngagement;
import com.galvivo.userengagement.UserEngagementEvent;
import com.mbridge.msdk.config.dynamic.baseview.cusview.MoreOfferContainerView;

public final class SingleObjectRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SingleObjectRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        // The target type must match the kind; any kind outside 0 to 2 expects a
        // UserEngagementEvent, and a mismatch throws ClassCastException when run.
        switch (kind) {
            case 0:
                ContentLoadingProgressBar.c((ContentLoadingProgressBar) target);
                return;
            case 1:
                MoreOfferContainerView.b((MoreOfferContainerView) target);
                return;
            case 2:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) target);
                return;
            default:
                UserEngagement.b((UserEngagementEvent) target);
                return;
        }
    }
}
