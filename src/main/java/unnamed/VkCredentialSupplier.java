/*
 * Supplier whose invoke returns AuthV4ProviderVk.c(), for callers that expect a no-argument Kotlin
 * function.
 */
package unnamed;

import com.galvivo.authv4.provider.AuthV4ProviderVk;

import kotlin.jvm.functions.Function0;

public final class VkCredentialSupplier implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AuthV4ProviderVk.c();
    }
}
