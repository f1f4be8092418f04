/*
 * media3 ExtractorsFactory that returns, on every call, the extractor array produced by
 * Mp3Extractor.a().
 */
package unnamed;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mp3.Mp3Extractor;

public final class Mp3ExtractorsFactory implements ExtractorsFactory {
  @Override
  public final Extractor[] createExtractors() {
    return Mp3Extractor.a();
  }
}
