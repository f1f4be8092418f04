/*
 * Image provider contract: a non-null key, plus optional image data and an optional input stream,
 * either of which may be null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public interface ImageSource {
    @Nullable
    ImageData getImage();

    @NonNull
    String getKey();

    @Nullable
    InputStream getStream();
}
