/*
 * Bridge handler that ignores its arguments and context and returns FiveAd.getSingleton() on every
 * call.
 */
package unnamed;

import com.five_corp.ad.FiveAd;

import java.util.ArrayList;

public final class SingletonAdProvider implements JsBridgeHandler {
    @Override // unnamed.JsBridgeHandler
    public final Object execute(ArrayList list, InvocationContext invocationContext) {
        return FiveAd.getSingleton();
    }
}
