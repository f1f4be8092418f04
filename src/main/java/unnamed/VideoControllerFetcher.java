/*
 * Channel handler that reads the first argument through AdUtils.castAt as a Google AdView and
 * returns its video controller.
 */
package unnamed;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public final class VideoControllerFetcher implements ChannelHandler {
    @Override
    public final Object handle(ArrayList args, AdLaunchHelper launchHelper) {
        return ((AdView) AdUtils.castAt(args, 0, AdView.class)).getVideoController();
    }
}
