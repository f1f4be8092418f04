/*
 * Function0 whose result depends on the type chosen at construction: 0 returns
 * HandleInvocationsFromAdViewer.g(), and any other value returns yk.c().
 */
package unnamed;

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer;

import kotlin.jvm.functions.Function0;

public final class SwitchSupplier implements Function0 {

    public final int type;

    public SwitchSupplier(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch(type) {
            case 0:
                return HandleInvocationsFromAdViewer.g();
            default:
                return com.inmobi.media.yk.c();
        }
    }
}
