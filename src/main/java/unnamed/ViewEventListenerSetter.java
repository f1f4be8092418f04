/*
 * Bridge handler that attaches a view-event listener to an ad interface, taking both from the
 * call's argument list.
 */
package unnamed;

import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdViewEventListener;

import java.util.ArrayList;

public final class ViewEventListenerSetter
        implements JsBridgeHandler {
    @Override
    public final Object handle(ArrayList args, InvocationContext context) {
        // Index 0 must hold the ad interface and index 1 the listener; fewer arguments throw
        // IndexOutOfBoundsException and wrong types ClassCastException.
        FiveAdInterface fiveAdInterface = (FiveAdInterface) ((Object) args.get(0));
        FiveAdViewEventListener listener = (FiveAdViewEventListener) args.get(1);
        fiveAdInterface.setViewEventListener(listener);
        return null;
    }
}
