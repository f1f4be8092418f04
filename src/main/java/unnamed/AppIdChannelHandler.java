/*
 * Answers a channel call with the appId of the FiveAdConfig passed as the first list element; an
 * empty list throws IndexOutOfBoundsException.
 */
package unnamed;

import com.five_corp.ad.FiveAdConfig;

import java.util.ArrayList;

public final class AppIdChannelHandler implements ChannelHandler {
    @Override
    public final Object handle(ArrayList arrayList, AdLaunchHelper adLaunchHelper) {
        return ((FiveAdConfig) arrayList.get(0)).appId;
    }
}
