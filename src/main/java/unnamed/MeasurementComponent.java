/*
 * Interface giving access to a context, a clock and three measurement service objects, so a caller
 * can reach all of them through one component.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.measurement.internal.zzae;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzhz;

/**
 * Gives access to shared measurement services.
 */
public interface MeasurementComponent {
    zzhz getStatsService();
    zzgu getEventsService();
    zzae getAnalyticsService();

    Context getContext();

    Clock getClock();
}
