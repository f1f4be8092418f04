/*
 * Describes the InMobi SDK to the adapter layer. The SDK class is fixed, while the identifier,
 * name and tracker name are computed by StringFog.decrypt on each call.
 */
package unnamed;

import com.inmobi.sdk.InMobiSdk;
import com.ironsource.adqualitysdk.sdk.StringFog;

/**
 * A provider for InMobi SDK
 */
public final class InMobiSdkProvider extends SdkAdapter {
    @Override
    public final String getIdentifier() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return InMobiSdk.class;
    }

    @Override
    public final Tracker createTracker() {
        return new NamedTracker(StringFog.decrypt("", ""));
    }
}
