/*
 * Channel handler that casts the first argument to a Tapjoy TJPlacement and returns its listener.
 */
package unnamed;

import com.tapjoy.TJPlacement;

import java.util.ArrayList;

public final class ListenerFetcher implements ChannelHandler {
    @Override
    public final Object handle(ArrayList args, AdLaunchHelper launchHelper) {
        return ((TJPlacement) args.get(0)).getListener();
    }
}
