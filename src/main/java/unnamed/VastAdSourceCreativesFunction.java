/*
 * Channel handler that returns the creatives of the VastAdSource passed as the first argument. Any
 * other type in that slot throws ClassCastException.
 */
package unnamed;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.VastAdSource;

public final class VastAdSourceCreativesFunction implements ChannelHandler {
    @Override
    public final Object apply(ArrayList arguments, AdLaunchHelper helper) {
      VastAdSource root = (VastAdSource) arguments.get(0);
      return root.getCreatives();
    }
}
