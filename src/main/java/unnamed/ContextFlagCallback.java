/*
 * Callback that receives a Context and two flags; reset does nothing unless overridden.
 */
package unnamed;

import android.content.Context;

public interface ContextFlagCallback {
    void configure(Context ctx, boolean firstFlag, boolean secondFlag);
    default void reset() {}
}
