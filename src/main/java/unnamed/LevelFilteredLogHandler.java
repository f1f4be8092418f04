/*
 * Logging backend that accepts every level and forwards each record to zzaas.e under a name
 * resolved per record. c takes the name from the record's metadata under key zzyw.c, else the
 * superclass field a, else the record's class name cut at its inner class marker. Level, filter
 * set and sink are fixed at construction from Level.ALL and the zzaas defaults.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzaag;
import com.google.android.gms.internal.measurement.zzaal;
import com.google.android.gms.internal.measurement.zzaas;
import com.google.android.gms.internal.measurement.zzxz;
import com.google.android.gms.internal.measurement.zzyw;

import java.util.Set;
import java.util.logging.Level;

public final class LevelFilteredLogHandler extends zzaag {

    public final Level level;
    public final Set filters;
    public final LogRecordSink handler;

    public LevelFilteredLogHandler(String str) {
        super(str);
        level = Level.ALL;
        filters = zzaas.f;
        handler = zzaas.g;
    }

    /**
     * No level is rejected at this point.
     */
    @Override
    public final boolean b(final Level level) {
        return true;
    }

    @Override
    public final void c(final zzxz logData) {
        String s = (String) logData.j().d(zzyw.c);
        if(s == null) {
            s = super.a;
        }
        if(s == null) {
            // Fall back to the outer class name, without any inner class suffix
            s = logData.g().a();
            // Trace: "com.x.Outer$Inner" has its last '.' at 5 and the next '$' at 11, so the name
            // becomes "com.x.Outer". A name without '$' after its last '.' is kept whole.
            int end = s.indexOf(36, s.lastIndexOf(46));
            if(end >= 0) {
                s = s.substring(0, end);
            }
        }
        zzaas.e(logData, zzaal.a(s),
                this.level,
                this.filters,
                this.handler);
    }
}
