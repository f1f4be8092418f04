/*
 * Channel handler that casts the first argument to an AdManagerAdView through AdUtils.castAt and
 * returns that view's ad unit ID.
 */
package unnamed;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;

public final class AdManagerAdUnitIdGetter implements ChannelHandler {
    @Override
    public final Object apply(ArrayList args, AdLaunchHelper helper) {
        AdManagerAdView adView = (AdManagerAdView) AdUtils.castAt(args, 0, AdManagerAdView.class);
        return adView.getAdUnitId();
    }
}
