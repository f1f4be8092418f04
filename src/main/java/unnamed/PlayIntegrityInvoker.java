/*
 * Function1 callback that casts its argument to IntegrityState.Result and passes it, with the
 * stored integrity instance, to HbrwPlayIntegrity.handleTokenResult.
 */
package unnamed;

import com.veldevik.google.HbrwPlayIntegrity;

import kotlin.jvm.functions.Function1;

public final class PlayIntegrityInvoker implements Function1 {
    public final HbrwPlayIntegrity integrity;

    public PlayIntegrityInvoker(final HbrwPlayIntegrity integrity) {
        this.integrity = integrity;
    }

    @Override
    public final Object invoke(Object object) {
        return (HbrwPlayIntegrity.handleTokenResult(this.integrity, (IntegrityState.Result) object));
    }
}
