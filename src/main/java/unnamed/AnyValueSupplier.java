/*
 * Supplier whose invoke result is fixed by classId at construction: 0 returns ImmLeaksCleaner.a(),
 * and any other value returns y7.d().
 */
package unnamed;

import androidx.activity.ImmLeaksCleaner;

import com.inmobi.media.y7;

import kotlin.jvm.functions.Function0;

public final class AnyValueSupplier implements Function0 {
    public final int classId;

    public AnyValueSupplier(int i) {
        this.classId = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return ImmLeaksCleaner.a();
            default:
                return y7.d();
        }
    }
}
