/*
 * Adapts an event callback onto an analytics logger: each incoming bundle, including a null one,
 * is logged with the fixed strings "clx" and "_ae".
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AnalyticsEventListener implements AnalyticsEventCallback {
    public final @NonNull AnalyticsLogger analytics;

    public AnalyticsEventListener(@NonNull AnalyticsLogger analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void onEvent(@Nullable Bundle bundle) {
        this.analytics.logEvent("clx", "_ae", bundle);
    }
}
