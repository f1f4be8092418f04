package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

// String constant decrypted by StringFog.
public abstract class StringConstants {
    public static final String CONSTANT_VALUE = StringFog.decrypt("", "");
}
