/*
 * Bridge function returning the net payout of the ImpressionData at args index 0.
 */
package unnamed;

import com.fyber.fairbid.ads.ImpressionData;

import java.util.ArrayList;

public final class NetPayoutExtractor implements BridgeFunction {
    @Override
    public final Object call(ArrayList args, AdLaunchHelper helper) {
        return ((ImpressionData) args.get(0)).getNetPayout();
    }
}
