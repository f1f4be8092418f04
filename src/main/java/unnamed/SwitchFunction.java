/*
 * ChannelHandler whose behavior is set by kind. 0 returns the game id from client properties, and
 * 1 returns the ad size of the first argument, cast through AdUtils.castAt. Any other value
 * returns a StringFog.decrypt result.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.unity3d.services.core.properties.ClientProperties;

import java.util.ArrayList;

public final class SwitchFunction implements ChannelHandler {

  public final int kind;

  /**
   * Only kind is stored; the placement argument is not kept.
   */
  public SwitchFunction(Tracker placement, int kind) {
    this.kind = kind;
  }

  @Override
  public final Object apply(ArrayList arguments, InvocationContext context) {
    switch (kind) {
      case SwitchFunction.GET_GAME_ID:
        return ClientProperties.getGameId();
      case SwitchFunction.GET_AD_SIZE:
        return ((SizedAd) AdUtils.castAt(arguments, 0, SizedAd.class)).getAdSize();
      default:
        return StringFog.decrypt("", "");
    }
  }

  private static final int GET_GAME_ID = 0;
  private static final int GET_AD_SIZE = 1;
}
