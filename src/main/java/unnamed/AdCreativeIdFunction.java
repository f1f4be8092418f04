/*
 * Reads the first argument as ad impression data and returns its creative id.
 */
package unnamed;

import com.fyber.fairbid.ads.ImpressionData;

import java.util.ArrayList;

public final class AdCreativeIdFunction implements ChannelHandler {
    @Override // unnamed.ChannelHandler
    public final Object call(ArrayList arrayList, AdLaunchHelper adLaunchHelper) {
        return ((ImpressionData) arrayList.get(0)).getCreativeId();
    }
}
