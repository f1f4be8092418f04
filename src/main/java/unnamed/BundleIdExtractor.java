package unnamed;

import com.smaato.sdk.ng.models.Ad;

import java.util.ArrayList;

/** A {@link ChannelHandler} that gets the bundleId from the native object. */
public final class BundleIdExtractor implements ChannelHandler {

  @Override
  public final Object handle(ArrayList id, AdLaunchHelper entity) {
    // Expects an Ad as the first argument. An empty list throws an index error.
    Ad nativeObject = (Ad) id.get(0);
    return nativeObject.getBundleId();
  }
}
