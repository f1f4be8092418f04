/*
 * No-argument function that holds no state and returns the result of
 * HandleInvocationsFromAdViewer.j() on every call.
 */
package unnamed;

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer;

import kotlin.jvm.functions.Function0;

public final class InvocationsSupplier implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return HandleInvocationsFromAdViewer.j();
    }
}
