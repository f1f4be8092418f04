/*
 * Channel handler that casts the first argument to a RewardItem through AdUtils.castAt and returns
 * its amount, boxed as the result.
 */
package unnamed;

import com.google.android.gms.ads.reward.RewardItem;

import java.util.ArrayList;

public final class RewardItemAmountGetter implements ChannelHandler {
    @Override
    public final Object apply(ArrayList args, AdLaunchHelper helper) {
        RewardItem reward = (RewardItem) AdUtils.castAt(args, 0, RewardItem.class);
        return reward.getAmount();
    }
}
