/*
 * Runnable that replays a captured event to a handler: G is called with the event, then w with the
 * event, the timestamp and the flag.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzjl;
import com.google.android.gms.measurement.internal.zzlj;

public final class MeasurementRunnable2 implements Runnable {
    public final zzjl event;
    public final long timestamp;
    public final boolean flag;
    public final zzlj handler;

    public MeasurementRunnable2(zzlj handler, zzjl event, long timestamp, boolean flag) {
        this.event = event;
        this.timestamp = timestamp;
        this.flag = flag;
        this.handler = handler;
    }

    @Override
    public final void run() {
        zzlj handler = this.handler;
        zzjl event = this.event;
        // The two calls always run in this order, G before w, on the same handler and on whatever
        // thread runs this.
        handler.G(event);
        handler.w(event, this.timestamp, this.flag);
    }
}
