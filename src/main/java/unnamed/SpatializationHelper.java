/*
 * Static wrapper that applies a spatialization behavior value to an AudioAttributes.Builder in
 * place.
 */
package unnamed;

import android.media.AudioAttributes;

public final class SpatializationHelper {
    public static void setSpatializationBehavior(AudioAttributes.Builder builder, int spatialBehavior) {
        builder.setSpatializationBehavior(spatialBehavior);
    }
}
