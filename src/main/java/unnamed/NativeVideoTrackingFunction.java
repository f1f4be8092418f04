package unnamed;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;

/** A {@link ChannelHandler} that handles getting {@link CampaignEx#getNativeVideoTrackingString}. */
public final class NativeVideoTrackingFunction implements ChannelHandler {
  @Override
  public final Object apply(ArrayList args, InvocationContext context) {
    return ((CampaignEx) args.get(0)).getNativeVideoTrackingString();
  }
}
