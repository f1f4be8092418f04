/*
 * Adapts the IRunActivityHandler callback so that running it hands the given activity handler to
 * the static ActivityHandler.K.
 */
package unnamed;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.IRunActivityHandler;

public final class ActivityHandlerRunner implements IRunActivityHandler {
    @Override
    public final void run(ActivityHandler activityHandler) {
        ActivityHandler.K(activityHandler);
    }
}
