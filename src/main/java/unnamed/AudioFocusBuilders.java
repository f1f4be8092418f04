/*
 * Starts an AudioFocusRequest.Builder from the given int, which Android's builder takes as the
 * focus gain type.
 */
package unnamed;

import android.media.AudioFocusRequest;

public final class AudioFocusBuilders {
    public static AudioFocusRequest.Builder createFocusRequestBuilder(int audioAttributes) {
        return new AudioFocusRequest.Builder(audioAttributes);
    }
}
