/*
 * Kotlin two-argument callback that captures a guest login parameter, a token string and a request
 * listener. When invoked with a ResultAPI and a GuestLogin, it passes all five values to
 * SocialHiveImpl.u and returns that result.
 */
package unnamed;

import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.protocol.socialapi.GuestLogin;
import com.galvivo.social.SocialHiveImpl;

import kotlin.jvm.functions.Function2;

public final class GuestLoginCallback implements Function2 {
    public final SocialHive.AsyncRequestListener listener;
    public final String token;
    public final SocialHive.GuestLoginParam param;

    public GuestLoginCallback(SocialHive.GuestLoginParam guestLoginParam, String str, SocialHive.AsyncRequestListener asyncRequestListener) {
        this.listener = asyncRequestListener;
        this.token = str;
        this.param = guestLoginParam;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The forwarding order is listener, token, param, which differs from the constructor order
        // of param, token, listener.
        return SocialHiveImpl.u(this.listener, this.token, this.param, (ResultAPI) obj, (GuestLogin) obj2);
    }
}
