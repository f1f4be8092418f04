/*
 * Global layout listener that calls f1.h with the stored handler, view and frame layout on each
 * layout pass of the observed tree. It keeps no state beyond these three references, so every
 * layout pass repeats the same call.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class GlobalLayoutAdjuster implements ViewTreeObserver.OnGlobalLayoutListener {
    public final com.applovin.impl.f1 handler;
    public final View view;
    public final FrameLayout container;

    public GlobalLayoutAdjuster(com.applovin.impl.f1 handler, View view, FrameLayout frameLayout) {
        this.handler = handler;
        this.view = view;
        this.container = frameLayout;
    }

    @Override
    public final void onGlobalLayout() {
        View contentView = this.view;
        FrameLayout frameLayout = this.container;
        com.applovin.impl.f1.h(handler, contentView, frameLayout);
    }
}
