/*
 * Describes the MobileAds SDK to the SdkAdapter framework. The SDK class is returned directly,
 * while the provider name, package, version and tracker name are decrypted from string pairs on
 * every call.
 */
package unnamed;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class MobileAdsProvider extends SdkAdapter {
    @Override
    public final String getProviderName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return MobileAds.class;
    }

    @Override
    public final String getPackageName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final String getVersionName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Tracker createAdapter() {
        // Each call creates a new NamedTracker.
        return new NamedTracker(StringFog.decrypt("", ""));
    }
}
