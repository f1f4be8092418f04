package unnamed;

import java.util.ArrayList;

/**
 * Channel handler that casts argument 0 to a RewardedAdSource through AdUtils.castAt and returns
 * that source's reward item.
 */
public final class RewardItemFetcher implements ChannelHandler {
    @Override
    public final Object handle(ArrayList arrayList, InvocationContext invocationContext) {
        return ((RewardedAdSource) AdUtils.castAt(arrayList, 0, RewardedAdSource.class)).getRewardItem();
    }
}
