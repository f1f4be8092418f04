/*
 * Reads the first list element as an ad and returns whether it has a custom call-to-action, boxed
 * as a Boolean.
 */
package unnamed;

import com.smaato.sdk.ng.models.Ad;

import java.util.ArrayList;

public final class CustomCtaFunction implements ChannelHandler {
  
  @Override
  public final Object apply(ArrayList firstValues, InvocationContext t) {
    return ((Ad) (firstValues).get(0)).hasCustomCTA();
  }
}
