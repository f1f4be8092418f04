/*
 * Reads the first list element as an ad and returns whether it is a video ad, boxed as a Boolean.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;

import java.util.ArrayList;

public final class AdIsVideoFunction implements ChannelHandler {
    @Override // unnamed.ChannelHandler
    public final Object call(ArrayList arrayList, AdLaunchHelper adLaunchHelper) {
        return Boolean.valueOf(((AppLovinAd) arrayList.get(0)).isVideoAd());
    }
}
