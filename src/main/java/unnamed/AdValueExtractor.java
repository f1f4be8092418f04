/*
 * Lets one ChannelHandler class serve four lookups, picked by the case number fixed at
 * construction. Three cases read their value from the element at index 0 of the argument list. The
 * MBridge case ignores its arguments and returns the result of MBridgeSDKFactory.getMBridgeSDK.
 */
package unnamed;

import com.inmobi.media.ads.network.common.model.AdSet;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.core.data.model.AdObject;

import java.util.ArrayList;

/** A {@link ChannelHandler} that returns one of several ad values, chosen by {@link #caseId}. */
public final class AdValueExtractor implements ChannelHandler {

  public final int caseId;

  public AdValueExtractor(HandlerRegistry registry, int caseId) {
    this.caseId = caseId;
  }

  private final Object getMBridgeSdk(ArrayList id, AdLaunchHelper entity) {
    return MBridgeSDKFactory.getMBridgeSDK();
  }

  @Override
  public final Object handle(ArrayList id, AdLaunchHelper entity) {
    switch (caseId) {
      case 0:
        return ((AdObject) id.get(0)).getOpportunityId();
      case 1:
        return ((AdObject) id.get(0)).getTrackingToken().toByteArray();
      case 2:
        return getMBridgeSdk(id, entity);
      // Any caseId other than 0, 1 or 2 lands here and expects an AdSet at index 0; any other
      // element type throws ClassCastException.
      default:
        return ((AdSet) id.get(0)).getAds();
    }
  }
}
