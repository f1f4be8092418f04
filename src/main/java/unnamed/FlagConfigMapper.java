/*
 * Builds a zzqv message from a zzmg flags object. Each zzmi entry becomes a zzqx carrying its name
 * and one typed value, and the entries are appended in input order. After the loop, two strings, a
 * long and an optional zzacr value are copied from the flags onto the outer builder before it is
 * built.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzacr;
import com.google.android.gms.internal.measurement.zzadp;
import com.google.android.gms.internal.measurement.zzaef;
import com.google.android.gms.internal.measurement.zzmg;
import com.google.android.gms.internal.measurement.zzmi;
import com.google.android.gms.internal.measurement.zzqv;
import com.google.android.gms.internal.measurement.zzqx;

// Converts a flags config into a zzqv proto.
public final class FlagConfigMapper implements ValueMapper { public static final FlagConfigMapper INSTANCE = new FlagConfigMapper();
    @Override
    public final Object apply(final Object flagsConfig) {
        final zzmg flags = (zzmg) flagsConfig;
        final zzadp builder = zzqv.D();
        if (flags != null) {
            for (final zzmi f : (zzaef<zzmi>) flags.B()) {
                final zzadp fb = zzqx.D();
                final String name = f.x();
                // Every write through fb.b or builder.b follows a k() call on the same builder.
                // New fields should keep that pairing.
                fb.k();
                ((zzqx) fb.b).E(name);
                final int t = f.L();
                // A type tag of 0 throws a NullPointerException through throw null.
                if (t == 0) {
                    throw null;
                }
                switch (t - 1) {
                    case 0: {
                        final long value5 = f.y();
                        fb.k();
                        ((zzqx) fb.b).F(value5);
                        break;
                    }
                    case 1: {
                        final boolean value4 = f.z();
                        fb.k();
                        ((zzqx) fb.b).G(value4);
                        break;
                    }
                    case 2: {
                        final double value3 = f.A();
                        fb.k();
                        ((zzqx) fb.b).H(value3);
                        break;
                    }
                    case 3: {
                        final String value2 = f.B();
                        fb.k();
                        ((zzqx) fb.b).I(value2);
                        break;
                    }
                    case 4: {
                        final zzacr value = f.C();
                        fb.k();
                        ((zzqx) fb.b).J(value);
                        break;
                    }
                    // A tag of 6 or more calls throwIllegalState. If that returns, the whole
                    // mapping yields null rather than a partly filled message.
                    default: {
                        ThrowUtils.throwIllegalState("No known flag type");
                        return null;
                    }
                }
                // Each finished entry is built and added to the outer builder before the next
                // entry is read.
                final zzqx fpb = (zzqx) fb.m();
                builder.k();
                ((zzqv) builder.b).J(fpb);
            }
            final String patchKey = flags.A();
            builder.k();
            ((zzqv) builder.b).H(patchKey);
            final String key2 = flags.x();
            builder.k();
            ((zzqv) builder.b).F(key2);
            final long i = flags.C();
            builder.k();
            ((zzqv) builder.b).I(i);
            // The zzacr value is copied only when flags.y() is true. Otherwise G is never called
            // on the outer builder.
            if (flags.y()) {
                final zzacr fingerprint = flags.z();
                builder.k();
                ((zzqv) builder.b).G(fingerprint);
            }
            return (zzqv) builder.m();
        }
        // A null input skips every field and returns the outer builder's message with nothing set.
        return (zzqv) builder.m();
    }
}
