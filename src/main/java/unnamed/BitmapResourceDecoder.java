/*
 * Decodes a source that is already a Bitmap by wrapping it, unchanged, in a BitmapResource. The
 * requested width, height and options play no part in the result.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.IOException;

// Wraps an already decoded Bitmap as a resource.
public final class BitmapResourceDecoder implements SourceDecoder {
    @Override
    public final boolean handles(@NonNull final Object source, @NonNull final DecodeOptions options) throws IOException {
        // Accepts every source. decode then casts it to Bitmap, so a source of another type fails
        // there with a ClassCastException.
        return true;
    }

    @Override
    public final DecodedResource decode(@NonNull final Object source, final int width, final int height,
            @NonNull final DecodeOptions options) throws IOException {
        Bitmap bitmap = (Bitmap) source;
        return new BitmapResource(bitmap);
    }

    public static final class BitmapResource implements DecodedResource {
        public final Bitmap bitmap;

        public BitmapResource(@NonNull final Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        @NonNull
        public final Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @Override
        @NonNull
        public final Object get() {
            return this.bitmap;
        }

        @Override
        public final int getSize() {
            // Size comes from BitmapUtils.getBitmapByteSize on the wrapped bitmap, not from a
            // fixed value.
            return BitmapUtils.getBitmapByteSize(this.bitmap);
        }

        /**
         * Does nothing, so the wrapped bitmap is not recycled by this resource.
         */
        @Override
        public final void recycle() {
        }
    }
}
