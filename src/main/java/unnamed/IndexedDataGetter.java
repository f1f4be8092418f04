/*
 * Channel handler whose behavior is picked by index: 0 returns the value of the ChannelValue at
 * list position 0, and every other index takes the default branch.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class IndexedDataGetter implements ChannelHandler {

    public final int index;

    /**
     * tracker is not stored; only index is kept.
     */
    public IndexedDataGetter(Tracker tracker, int index) {
        this.index = index;
    }

    @Override
    public final Object handle(final ArrayList list, final AdLaunchHelper adLaunchHelper) {
        switch(index) {
            case 0:
                return ((ChannelValue) AdUtils.castAt(list, 0, ChannelValue.class)).getValue();
            default:
                return StringFog.decrypt("", "");
        }
    }
}
