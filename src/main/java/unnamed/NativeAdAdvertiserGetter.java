/*
 * Channel handler that casts the first argument to a NativeAdView through AdUtils.castAt and
 * returns its advertiser view.
 */
package unnamed;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

public final class NativeAdAdvertiserGetter implements ChannelHandler {
    @Override
    public final Object apply(ArrayList args, AdLaunchHelper helper) {
        NativeAdView adView = (NativeAdView) AdUtils.castAt(args, 0, NativeAdView.class);
        return adView.getAdvertiserView();
    }
}
