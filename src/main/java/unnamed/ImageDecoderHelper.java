package unnamed;

import android.graphics.ImageDecoder;

/** Casts the given object to {@link ImageDecoder.Source}. */
public final class ImageDecoderHelper {
  public static void requireSource(Object source) {
    ImageDecoder.Source mandatorySource = (ImageDecoder.Source) source;
  }
}
