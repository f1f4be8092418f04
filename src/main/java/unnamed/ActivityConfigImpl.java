/*
 * Config that always reports itself supported, returns a fixed decrypted name and a new empty
 * extras map on every call, and gives null as the activity class for any input string.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public final class ActivityConfigImpl extends BaseConfig {
    @Override
    public final boolean isSupported() {
        return true;
    }

    public ActivityConfigImpl(String str) {
        super(str);
    }

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final HashMap getExtras() {
        return new HashMap();
    }

    @Override
    public final Class getActivityClass(String str) {
        return null;
    }
}
