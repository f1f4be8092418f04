/*
 * Channel handler that takes an interstitial ad at index 0 and a listener at index 1 of args,
 * attaches the listener to the ad and returns null.
 */
package unnamed;

import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;

import java.util.ArrayList;

public final class InterstitialListenerSetter implements ChannelHandler {
    @Override
    public final Object handle(ArrayList args, AdLaunchHelper helper) {
        // args must hold at least two entries in this order, or the get or cast fails.
        InterstitialAd ad = (InterstitialAd)args.get(0);
        ad.setListener(((InterstitialListener)args.get(1)));
        return null;
    }
}
