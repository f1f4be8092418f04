/*
 * Channel handler picked by index: 0 returns the response info of the LoadedAd at list position 0,
 * and any other index returns the message data of the AppLovinCommunicatorMessage at position 0.
 */
package unnamed;

import com.applovin.communicator.AppLovinCommunicatorMessage;

import java.util.ArrayList;

public final class IndexedResponseInfoGetter implements ChannelHandler {

    public final int index;

    /**
     * The tracker argument is not kept.
     */
    public IndexedResponseInfoGetter(Tracker tracker, int index) {
        this.index = index;
    }

    @Override
    public final Object handle(final ArrayList list, final AdLaunchHelper adLaunchHelper) {
        switch(index) {
            case 0:
                return ((LoadedAd) AdUtils.castAt(list, 0, LoadedAd.class)).getResponseInfo();
            default:
                return ((AppLovinCommunicatorMessage) list.get(0)).getMessageData();
        }
    }
}
