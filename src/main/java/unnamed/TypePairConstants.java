/*
 * Holds one shared zzrj built from the STRING and INT64 zzsz values, created once when the class
 * loads.
 */
package unnamed;

import com.google.android.gms.internal.consent_sdk.zzrj;
import com.google.android.gms.internal.consent_sdk.zzsz;

public final class TypePairConstants {
    public static final zzrj STRING_INT64_PAIR;

    static {
        STRING_INT64_PAIR = new zzrj(zzsz.STRING, zzsz.INT64);
    }
}
