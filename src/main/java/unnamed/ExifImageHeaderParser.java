/*
 * Glide image header parser that reports only the EXIF orientation and always answers UNKNOWN for
 * the image type.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the EXIF orientation from an image header. */
@RequiresApi(27)
public final class ExifImageHeaderParser implements ImageHeaderParser {

  @Override
  public int a(@NonNull InputStream is, @NonNull BytePool byteArrayPool)
      throws IOException {
    final ExifInterface exifInterface = new ExifInterface(is);
    // A missing orientation tag defaults to 1, so a stream without EXIF data yields 1.
    int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, /* defaultValue= */ 1);
    // A stored orientation of 0 is returned as -1 instead.
    if (result == 0) {
      result = -1;
    }
    return result;
  }

  @Override
  public int d(@NonNull ByteBuffer byteBuffer, @NonNull BytePool byteArrayPool)
      throws IOException {
    AtomicReference byteArrayHolder = BufferUtils.bufferRef;
    // The buffer is wrapped as an InputStream, so both entry points share the same EXIF reading in
    // a.
    return a(new BufferUtils.BufferStream(byteBuffer), byteArrayPool);
  }

  @NonNull
  @Override
  public ImageHeaderParser.ImageType c(@NonNull InputStream is) {
    // Both type queries return UNKNOWN without reading the stream or the buffer.
    return ImageType.UNKNOWN;
  }

  @NonNull
  @Override
  public ImageHeaderParser.ImageType b(@NonNull ByteBuffer byteBuffer) {
    return ImageType.UNKNOWN;
  }
}
