/*
 * Channel handler that casts the first argument to a NativeAdView and returns that view's image
 * view.
 */
package unnamed;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

public final class NativeAdImageExtractor implements ChannelHandler {
  @Override
  public final Object resolve(ArrayList channelArgs, AdLaunchHelper helper) {
    return ((NativeAdView) ChannelArgs.castArg(channelArgs, 0, NativeAdView.class)).getImageView();
  }
}
