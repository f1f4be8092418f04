/*
 * Channel handler that casts the first argument to PreloadedVastData and returns its parameters.
 */
package unnamed;

import com.hyprmx.android.sdk.model.PreloadedVastData;

import java.util.ArrayList;

public final class PreloadedVastParametersExtractor implements ChannelHandler {
  @Override
  public final Object resolve(ArrayList channelArgs, AdLaunchHelper helper) {
    return ((PreloadedVastData) channelArgs.get(0)).getParameters();
  }
}
