/*
 * Channel handler with two behaviors picked by kind. Kind 0 returns the response info of the
 * ResponseInfoAd in the first argument. Any other kind subscribes to the AppLovin communicator.
 */
package unnamed;

import android.content.Context;

import com.applovin.communicator.AppLovinCommunicator;

import java.util.ArrayList;

public final class SdkCallbackFunction implements ChannelHandler {
  public final int kind;

  public SdkCallbackFunction(Tracker cum, int k) {
    kind = k;
  }

  @Override
  public final Object apply(ArrayList outer, AdLaunchHelper instance) {
    switch (kind) {
      case 0:
        return ((ResponseInfoAd)AdUtils.castAt(outer, 0, ResponseInfoAd.class)).getResponseInfo();
      case 1:
      default:
        // The arguments are read by position: first the context, then the string given to
        // CommunicatorSubscriber, then the topic passed to subscribe.
        Context context = (Context)outer.get(0);
        String InfoObject_type = (String)outer.get(1);
        String category = (String)outer.get(2);
        AppLovinCommunicator.getInstance(context)
                .subscribe(
                        new CommunicatorSubscriber(InfoObject_type), category);
        // The subscription branch returns null to the channel.
        return null;
        }
  }
}
