/*
 * Channel handler returning the click-through of the VAST Companion at list index 0. It throws if
 * the list is empty or that element is not a Companion.
 */
package unnamed;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.Companion;

public final class CompanionClickThroughProvider implements ChannelHandler {

    @Override
    public final Object handle(final ArrayList list, final AdLaunchHelper adLaunchHelper) {
        return ((Companion)list.get(0)).getCompanionClickThrough();
    }
}
