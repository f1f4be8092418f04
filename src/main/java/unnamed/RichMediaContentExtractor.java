/*
 * Returns the content of the first RichMediaAdObject in the list; an empty list throws, and the
 * second argument is unused.
 */
package unnamed;

import com.smaato.sdk.richmedia.ad.RichMediaAdObject;

import java.util.ArrayList;

public final class RichMediaContentExtractor implements ChannelHandler {
  @Override
  public final Object extract(
      ArrayList responseData, AdLaunchHelper responseHandler) {
    return ((RichMediaAdObject) responseData.get(0)).getContent();
  }
}
