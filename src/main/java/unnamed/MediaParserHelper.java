/*
 * Static wrapper that calls MediaParser.advance with the given input reader and lets its
 * IOException pass through.
 */
package unnamed;

import android.media.MediaParser;

import java.io.IOException;

public final class MediaParserHelper {
    public static void advance(MediaParser mediaParser, MediaParser.SeekableInputReader seekableInputReader) throws IOException {
        mediaParser.advance(seekableInputReader);
    }
}
