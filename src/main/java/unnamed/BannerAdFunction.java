/*
 * Channel handler that takes the first argument as a BannerContainerView, using AdUtils.castAt,
 * and returns that view's banner ad.
 */
package unnamed;

import java.util.ArrayList;

public final class BannerAdFunction implements ChannelHandler {
    @Override
    public final Object apply(ArrayList arguments, AdLaunchHelper helper) {
      BannerContainerView root = (BannerContainerView) AdUtils.castAt(arguments, 0, BannerContainerView.class);
      return root.getBannerAd();
  }
}
