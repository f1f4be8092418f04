package unnamed;

import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderGoogle;
import com.galvivo.module.GoogleSignInModule;

import kotlin.jvm.functions.Function3;

/**
 * Kotlin three-argument callback that ties a Google sign-in result to a stored login listener and
 * StringBuilder. invoke unpacks a Boolean, a String and a GoogleAccount and forwards them with the
 * stored values to AuthV4ProviderGoogle.f.
 */
public final class GoogleSignInCallback implements Function3 {
    public final AuthV4ProviderAdapter.ProviderLoginListener listener;
    public final StringBuilder buffer;

    public GoogleSignInCallback(StringBuilder sb, AuthV4ProviderAdapter.ProviderLoginListener providerLoginListener) {
        this.listener = providerLoginListener;
        this.buffer = sb;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // A null first argument throws NullPointerException when the Boolean is unboxed; invoke
        // returns whatever f returns.
        return AuthV4ProviderGoogle.f(this.listener, this.buffer, ((Boolean) obj).booleanValue(), (String) obj2, (GoogleSignInModule.GoogleAccount) obj3);
    }
}
