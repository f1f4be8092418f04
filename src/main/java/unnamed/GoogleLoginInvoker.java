/*
 * Adapts two Google sign-in callbacks to one Function3: kind 0 forwards to AuthV4ProviderGoogle.g
 * with a login listener, and any other kind forwards to SocialV4ProviderGoogle.b with a profile
 * listener.
 */
package unnamed;

import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderGoogle;
import com.galvivo.module.GoogleSignInModule;
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter;
import com.galvivo.socialv4.provider.SocialV4ProviderGoogle;

import kotlin.jvm.functions.Function3;

public final class GoogleLoginInvoker implements Function3 {
    public final int kind;

    public final Object target;

    public GoogleLoginInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object success, Object message, Object account) {

        return switch (kind) {
            // Arguments are cast to Boolean, String and GoogleAccount in that order, so wrong
            // types, or a target of the wrong listener type, throw ClassCastException.
            case 0 -> AuthV4ProviderGoogle.g((AuthV4ProviderAdapter.ProviderLoginListener) target, (Boolean) success, (String) message, (GoogleSignInModule.GoogleAccount) account);
            default -> SocialV4ProviderGoogle.b((SocialV4ProviderAdapter.SocialV4GoogleProfileListener) target, (Boolean) success, (String) message, (GoogleSignInModule.GoogleAccount) account);
        };

    }
}
