/*
 * Version provider for the Google Mobile Ads SDK. It reports MobileAds.getVersion() as a string
 * and maps one class-name key to VersionInfo, leaving every other name to the superclass.
 */
package unnamed;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class MobileAdsVersionProvider extends VersionClassLoader {
    public static final String VERSION_KEY = StringFog.decrypt("", "");

    public MobileAdsVersionProvider(String name) {
        super(name);
    }

    @Override
    public final Class findSdkClass(String name) {
        Class sdkClass;
        // Both the hash and the full string must match VERSION_KEY; any other name goes to the
        // superclass lookup.
        if(name.hashCode() == -1938329210 && name.equals(VERSION_KEY)) {
            sdkClass = VersionInfo.class;
        }
        else {
            sdkClass = super.findSdkClass(name);
        }
        return sdkClass;
    }

    @Override
    public final String getSdkVersion() {
        return MobileAds.getVersion().toString();
    }
}
