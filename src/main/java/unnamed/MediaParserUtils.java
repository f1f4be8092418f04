/*
 * Returns the total input length reported by the given MediaParser input reader.
 */
package unnamed;

import android.media.MediaParser$InputReader;

public final class MediaParserUtils {
    public static long readLength(MediaParser$InputReader mediaParser$InputReader) {
        return mediaParser$InputReader.getLength();
    }
}
