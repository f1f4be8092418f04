package unnamed;

import java.nio.ByteBuffer;

/** Decodes a {@link ByteBuffer} from a byte array. */
public final class ByteBufferDecoder implements BytesModelLoader.ByteArrayDecoder<ByteBuffer> {
  @Override
  public Class<ByteBuffer> getDataClass() {
    return ByteBuffer.class;
  }

  @Override
  public ByteBuffer decode(byte[] bytes) {
    return ByteBuffer.wrap(bytes);
  }
}
