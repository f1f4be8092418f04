/*
 * Channel handler that installs the first list element as the Chartboost delegate and returns
 * null.
 */
package unnamed;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.ArrayList;

public final class SetDelegateHandler implements ChannelHandler {
    @Override
    public final Object handle(ArrayList delegate, AdLaunchHelper dataProvider) {
        Chartboost.setDelegate((ChartboostDelegate) delegate.get(0));
        return null;
    }
}
