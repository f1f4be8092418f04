/*
 * Implements two interfaces in one small class whose int kind picks the branch zza takes, with
 * shared instances for kinds 0, 3 and 4, and adds a static helper that turns a looked-up HashedKey
 * into a packed color.
 */
package unnamed;

import android.graphics.Color;

import com.google.android.gms.internal.consent_sdk.zzqp;
import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.internal.measurement.zzahn;
import com.google.android.gms.internal.measurement.zzaho;
import com.google.android.gms.measurement.internal.zzfy;

import java.util.List;

public final class ColorValueSupplier implements zzqp, BooleanFlagSource {

    public static final ColorValueSupplier ZERO = new ColorValueSupplier(0);

    public static final ColorValueSupplier THREE = new ColorValueSupplier(3);

    public static final ColorValueSupplier FOUR = new ColorValueSupplier(4);

    public final int kind;

    public ColorValueSupplier(int kind) {
        this.kind = kind;
    }

    /**
     * Returns null when dramerex.ds1.a_5 finds no container or any step throws; otherwise three
     * child ints are passed to Color.rgb as red, green and blue.
     */
    public static final Integer resolveColor(HashedKey accessor, String key) {

        int h = dramerex.v42.h;

        try {
            HashedKey container = dramerex.ds1.a_5(accessor, key);
            if (container != null) {
                return Color.rgb(container.child("").asInt(), container.child("").asInt(), container.child("").asInt());
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public Object zza() {
        List list;
        // Kind 3 takes the first branch; kinds 0 and 4 and any other value take the default.
        return switch (kind) {
            case 3 -> {
                list = zzfy.a;
                yield zzags.b.get().g0();
            }
            default -> {
                list = zzfy.a;
                yield ((zzaho) zzahn.b.a.a).zzc();
            }
        };
    }
}
