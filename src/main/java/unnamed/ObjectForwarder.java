/*
 * Adapter that holds one target and, in each interface method, casts it to the type that method
 * needs and passes it with the callback argument to a static helper. An instance therefore only
 * works for the interfaces whose cast matches what target actually is; calling any other method
 * throws ClassCastException.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.arch.core.util.Function;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.ExtractorsFactory;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.shadow.okhttp3.Call;
import com.applovin.shadow.okhttp3.EventListener;
import com.applovin.shadow.okhttp3.internal.Util;
import com.facebook.login.FBLoginSSOLauncher;

public final class ObjectForwarder implements Function, ProgressiveMediaExtractor.Factory, EventListener.Factory, ActivityResultCallback {

    public final Object target;

    public ObjectForwarder(Object target) {
        this.target = target;
    }

    @Override
    public final Object apply(final Object obj) {
        // Target must be a NativeAdContext and the input an m5.
        return AppLovinNativeAdImpl.u((NativeAdContext) target, (com.applovin.impl.m5) obj);
    }

    @Override
    public final EventListener create(final Call call) {
        // Each new OkHttp call gets the listener that Util.a builds from the same target listener.
        return Util.a((EventListener) target, call);
    }

    @Override
    public final ProgressiveMediaExtractor createProgressiveMediaExtractor(final PlayerId playerId) {
        // Every extractor is built from the one target ExtractorsFactory, paired with the given
        // player id.
        return ProgressiveMediaSource.Factory.a((ExtractorsFactory) target, playerId);
    }

    @Override
    public final void onActivityResult(final Object obj) {
        FBLoginSSOLauncher.a((FBLoginSSOLauncher) target, (ActivityResult) obj);
    }
}
