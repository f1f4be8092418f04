/*
 * Decoder for BytesModelLoader that wraps the byte array in a ByteArrayInputStream, which reads
 * the array in place without copying it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class InputStreamDecoder implements BytesModelLoader.ByteArrayDecoder<InputStream> {
  @Override
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override
  public InputStream decode(byte[] bytes) {
    return new ByteArrayInputStream(bytes);
  }
}
