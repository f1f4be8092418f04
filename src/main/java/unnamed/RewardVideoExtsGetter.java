/*
 * Channel handler that casts the first argument directly to a RewardVideoAD and returns getExts().
 * It ignores the helper argument.
 */
package unnamed;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.ArrayList;

public final class RewardVideoExtsGetter implements ChannelHandler {

    @Override
    public final Object apply(ArrayList args, AdLaunchHelper helper) {
        RewardVideoAD ad = (RewardVideoAD) args.get(0);
        return ad.getExts();
    }
}
