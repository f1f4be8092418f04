/*
 * Handles a channel call by taking the list's first element as a NativeAdView, through
 * AdUtils.castAt, and returning its media view.
 */
package unnamed;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

public final class NativeMediaViewProvider implements ChannelHandler {
    public NativeMediaViewProvider() {
    }

    @Override
    public final Object handle(ArrayList arrayList, AdLaunchHelper helper) {
        return ((NativeAdView) AdUtils.castAt(arrayList, 0, NativeAdView.class)).getMediaView();
    }
}
