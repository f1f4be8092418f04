/*
 * Bridge handler that sets the second list element as the listener of the RewardedAd in the first
 * element and returns null. It ignores the invocation context.
 */
package unnamed;

import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;

import java.util.ArrayList;

public final class RewardedListenerSetter implements JsBridgeHandler {
    @Override // unnamed.JsBridgeHandler
    public final Object execute(ArrayList list, InvocationContext invocationContext) {
        ((RewardedAd) list.get(0)).setListener((RewardedListener) list.get(1));
        return null;
    }
}
