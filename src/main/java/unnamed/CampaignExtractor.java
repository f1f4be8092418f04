package unnamed;

import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;

import java.util.ArrayList;

/** A {@link ChannelHandler} that gets the campaignEx from the native object. */
public final class CampaignExtractor implements ChannelHandler {

  @Override
  public final Object handle(ArrayList id, AdLaunchHelper entity) {
    // Expects the reward video activity as the first argument. An empty list throws an index
    // error.
    MTGRewardVideoActivity nativeObject = (MTGRewardVideoActivity) id.get(0);
    return nativeObject.getCampaignEx();
  }
}
