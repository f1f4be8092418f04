/*
 * Channel handler that sets the listener in list slot 1 on the AdView in slot 0 and returns null.
 */
package unnamed;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import java.util.ArrayList;

public final class SetAdListenerHandler implements ChannelHandler {
    @Override
    public Object handle(ArrayList arrayList, AdLaunchHelper adLaunchHelper) {
        ((AdView) arrayList.get(0)).setAdListener((AdListener) arrayList.get(1));
        return null;
    }
}
