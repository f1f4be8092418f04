/*
 * Returns the id of the first Ad in the list; an empty list throws and the context argument is
 * unused.
 */
package unnamed;

import com.explorestack.protobuf.adcom.Ad;

import java.util.ArrayList;

public final class AdIdExtractor implements ChannelHandler {
  @Override
  public final Object extract(ArrayList adItems, AdLaunchHelper context) {
    return ((Ad) adItems.get(0)).getId();
  }
}
