/*
 * Immutable bundle of an Android context with a primary and a secondary ServiceComponent, all
 * fixed at construction.
 */
package unnamed;

import android.content.Context;

public final class ServiceConfig {
    public final Context context;
    public final ServiceComponent primary;
    public final ServiceComponent secondary;

    public ServiceConfig(Context context2, ServiceComponent serviceComponent, ServiceComponent serviceComponent2) {
        this.context = context2;
        this.primary = serviceComponent;
        this.secondary = serviceComponent2;
    }
}
