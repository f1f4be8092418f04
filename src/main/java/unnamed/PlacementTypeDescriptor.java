/*
 * SdkAdapter describing a placement type. It reports PlacementType as its placement class, and its
 * type name, key and serializer name all come from StringFog.decrypt calls.
 */
package unnamed;

import com.hyprmx.android.sdk.placement.PlacementType;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class PlacementTypeDescriptor extends SdkAdapter {

    @Override
    public final String getTypeName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getPlacementClass() {
        return PlacementType.class;
    }

    @Override
    public final String getKey() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Tracker createSerializer() {
        // Each call builds a new NamedTracker rather than reusing one.
        return new NamedTracker(StringFog.decrypt("", ""));
    }
}
