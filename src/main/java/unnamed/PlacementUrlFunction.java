/*
 * Channel handler that returns the URL of the first list element, which must be a TJPlacementData.
 */
package unnamed;

import com.tapjoy.TJPlacementData;

import java.util.ArrayList;

public final class PlacementUrlFunction implements ChannelHandler {
    @Override
    public final Object handle(ArrayList arrayList, AdLaunchHelper adLaunchHelper) {
        return ((TJPlacementData) arrayList.get(0)).getUrl();
    }
}
