/*
 * SdkAdapter that names AppLovinSdk as the SDK class it covers and fills its adapter name, version
 * name and tracker label from StringFog.decrypt results.
 */
package unnamed;

import com.applovin.sdk.AppLovinSdk;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class AppLovinAdapter extends SdkAdapter {
    @Override
    public final String getAdapterName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return AppLovinSdk.class;
    }

    @Override
    public final String getVersionName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Tracker createTracker() {
        return new AdapterTracker(StringFog.decrypt("", ""));
    }
}
