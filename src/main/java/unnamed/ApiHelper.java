/*
 * Static helpers that create an AdData builder and set a display shape on a window insets builder.
 */
package unnamed;

import android.adservices.common.AdData;
import android.view.DisplayShape;
import android.view.WindowInsets;

public final class ApiHelper {
    public static AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }

    public static void applyDisplayShape(final WindowInsets.Builder builder, final DisplayShape displayShape) {
        builder.setDisplayShape(displayShape);
    }
}
