/*
 * Channel handler that casts the first argument to a Smaato AdPresenter and returns its ad space
 * id; launchHelper is ignored.
 */
package unnamed;

import com.smaato.sdk.core.ad.AdPresenter;

import java.util.ArrayList;

public final class AdSpaceIdFetcher implements ChannelHandler {
    @Override
    public final Object handle(ArrayList args, AdLaunchHelper launchHelper) {
        return ((AdPresenter) args.get(0)).getAdSpaceId();
    }
}
