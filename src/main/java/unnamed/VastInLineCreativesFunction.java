/*
 * Channel handler that returns the creatives of the InLine model passed as the first argument. No
 * other argument is read.
 */
package unnamed;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.InLine;

public final class VastInLineCreativesFunction implements ChannelHandler {
    @Override
    public final Object apply(ArrayList arguments, AdLaunchHelper helper) {
      InLine root = (InLine) arguments.get(0);
      return root.getCreatives();
    }
}
