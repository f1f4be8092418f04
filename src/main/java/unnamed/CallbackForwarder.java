/*
 * Lets one object serve three unrelated callback interfaces by holding a single target and casting
 * it to whatever the invoked callback needs. Each callback passes the target and its own argument
 * to a static helper in the matching library class. If the target's type does not match the
 * callback that fires, the cast throws ClassCastException, so each instance fits only one of the
 * interfaces.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;
import com.veldevik.ads.HbrwAppLovin;
import com.unity3d.ads.IUnityAdsTokenListener;

import kotlin.jvm.functions.Function2;

public final class CallbackForwarder implements AppLovinSdk.SdkInitializationListener, ListenerSet.Event, IUnityAdsTokenListener {
    /**
     * Typed as Object because its real type depends on the callback this instance serves: a
     * SimpleBasePlayer.State, a Function2 or SignalCallbacks.
     */
    public final Object target;

    public CallbackForwarder(Object target) {
        this.target = target;
    }

    @Override  // androidx.media3.common.util.ListenerSet$Event
    public void invoke(Object listener) {
        SimpleBasePlayer.Y(((SimpleBasePlayer.State)this.target), ((Player.Listener)listener));
    }

    @Override  // com.applovin.sdk.AppLovinSdk$SdkInitializationListener
    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        HbrwAppLovin.b(((Function2)this.target), configuration);
    }

    @Override  // com.unity3d.ads.IUnityAdsTokenListener
    public void onUnityAdsTokenReady(String token) {
        UnityMediationAdapter.b(((SignalCallbacks)this.target), token);
    }
}
