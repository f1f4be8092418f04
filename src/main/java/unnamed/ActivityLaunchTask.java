/*
 * Runnable that defers a single call chosen by mode, storing its three arguments as untyped fields
 * until run. Mode 0 passes owner, payload and extra to the HiveUiActivity companion's a as an
 * Activity, an Intent and an Integer. Any other mode passes them to com.inmobi.media.ib.a as an
 * ib, an i1 and a Context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvivo.ui.HiveUiActivity;

public final class ActivityLaunchTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public ActivityLaunchTask(Object owner, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        Object extra = this.extra;
        Object payload = this.payload;
        Object owner = this.owner;
        // The fields are cast only here, so arguments that do not match the mode fail with
        // ClassCastException when the task runs, not when it is built.
        switch (mode) {
            case 0:
                ((HiveUiActivity.Companion) null).a((Activity) owner, (Intent) payload, (Integer) extra);
                return;
            default:
                com.inmobi.media.ib.a((com.inmobi.media.ib) owner, (com.inmobi.media.i1) payload, (Context) extra);
                return;
        }
    }
}
